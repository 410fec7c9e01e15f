/*
 * Declares one callback, openFragment, that takes a name, an image string, a rank, a price and a
 * userId.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface OpenCompareFragment {
    fun openFragment(name: String,
                     image: String,
                     rank: Int,
                     price: Int,
                     userId: String)
}
