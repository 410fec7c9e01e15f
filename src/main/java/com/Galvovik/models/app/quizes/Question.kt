/*
 * Question with nullable points and an Answer list that starts empty; its four attempt flags share
 * names with Answer's and start false.
 */
package com.Galvovik.models.app.quizes

class Question {
    var question: String? = null
    var question_id: String? = null
    var type: String? = null
    var image: String? = null
    var points: Int? = null
    var answers: ArrayList<Answer> = arrayListOf()
    var attempted: Boolean = false
    var correctattempted: Boolean = false
    var opattempted: Boolean = false
    var opcorrectattempted: Boolean = false
}
