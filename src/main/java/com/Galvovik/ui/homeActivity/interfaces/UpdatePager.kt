/*
 * Declares one callback, updatePagers, that receives an Int position.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface UpdatePager{
    fun updatePagers(pos : Int)
}
