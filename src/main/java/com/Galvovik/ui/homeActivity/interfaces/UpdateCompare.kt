/*
 * Declares one callback, updateCompare, that receives a Boolean flag.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface UpdateCompare{
    fun updateCompare(compare : Boolean)
}
