/*
 * Declares one callback, getUpdate, that receives a QuizDetails value.
 */
package com.Galvovik.ui.homeActivity.interfaces

import com.Galvovik.models.app.quizes.QuizDetails

interface GetCompareQuizUpdated{
    fun getUpdate(quizList : QuizDetails)
}
