/*
 * Declares one callback, updateWin, that receives three String values.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface UpdatesScore{
    fun updateWin(pool : String,winnings : String,closeOut : String)
}
