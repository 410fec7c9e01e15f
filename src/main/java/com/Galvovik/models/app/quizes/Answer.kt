/*
 * One answer option with id, text and image, plus five attempt flags defaulting to false.
 */
package com.Galvovik.models.app.quizes

class Answer {
    var answer_id: String? = null
    var text: String? = null
    var image: String? = null
    var attempted: Boolean = false
    var otherShow: Boolean = false
    var correctattempted: Boolean = false
    var opattempted: Boolean = false
    var opcorrectattempted: Boolean = false
}
