/*
 * Declares one callback, showMenuBacks, that receives a Boolean flag.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface ShowMenuBack{
    fun showMenuBacks(value : Boolean)
}
