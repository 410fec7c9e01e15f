/*
 * Declares a callback receiving an integer input and a string position.
 */
package com.Galvovik.interfaces

interface CommentUpdate
{
    fun updateCmment(inputText : Int , position : String)
}
