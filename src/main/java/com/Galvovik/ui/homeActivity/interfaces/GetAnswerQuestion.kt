/*
 * Declares one callback, getAnswer, that returns an Int.
 */
package com.Galvovik.ui.homeActivity.interfaces

interface GetAnswerQuestion{
    fun getAnswer() : Int
}
