/*
 * Declares a callback passing score, winnings, position and total, all as strings.
 */
package com.Galvovik.interfaces

interface UpdateData
{
    fun updateData(score : String , winnings : String , position : String , total : String)
}
