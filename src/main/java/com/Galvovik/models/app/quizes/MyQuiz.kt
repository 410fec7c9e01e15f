/*
 * Pairs a nullable user id with a mutable QuizItem list, empty by default.
 */
package com.Galvovik.models.app.quizes

data class MyQuiz(var user_id: String? = null, var quizes: ArrayList<QuizItem> = arrayListOf())
