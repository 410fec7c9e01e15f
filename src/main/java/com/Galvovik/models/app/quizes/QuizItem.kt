/*
 * Mutable holder for one quiz entry; every field has a default, so an instance can be built empty
 * and filled in field by field.
 */
package com.Galvovik.models.app.quizes

class QuizItem {

    var visible_starting: String? = null
    var quiz_id: String? = null
    var program_id: String? = null
    var title: String? = null
    var sub_title: String? = null
    var square_image: String? = null
    var banner_image: String? = null
    var prize_pool: Int? = null
    var last_updated: String? = null
    var dateBeforeAfter: Boolean = false
    /**
     * These three strings are non-null and start empty rather than null.
     */
    var lockout_at: String = ""
    var closeout_complete: String = ""
    var completed: String = ""
    var dateCompleted:Boolean = false
    var liveGame:Boolean = false
    var upcomingGame:Boolean = false
    var closeout_complete_changed:Boolean = false
    var tvTime:String? = ""
}
