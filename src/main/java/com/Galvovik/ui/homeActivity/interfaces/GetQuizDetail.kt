/*
 * Declares one callback, getDetail, that returns a QuizDetails value.
 */
package com.Galvovik.ui.homeActivity.interfaces

import com.Galvovik.models.app.quizes.QuizDetails

interface GetQuizDetail{
    fun getDetail() : QuizDetails
}
