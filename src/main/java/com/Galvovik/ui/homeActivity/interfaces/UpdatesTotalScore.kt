/*
 * Declares one callback, updateTotalWin, that receives an Int total.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface UpdatesTotalScore{
    fun updateTotalWin( total : Int)
}
