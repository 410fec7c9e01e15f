/*
 * Wraps a mutable list of quiz items that starts empty rather than null.
 */
package com.Galvovik.models.app.quizes

data class QuizList(
    var events: ArrayList<QuizItem> = arrayListOf()
)
