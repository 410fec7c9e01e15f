/*
 * Pairs a View with a Presenter. The View receives leaderboard results as a FriendScoreboard list,
 * an error body with status code, or a bare failure. The Presenter's getFriendLeaderBoard takes
 * request parameters, a loading flag, user and quiz ids, and an answer number.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.friends

import com.Galvovik.models.app.scoreboard.FriendScoreboard
import com.Galvovik.ui.base.BaseView

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

interface FriendContract {

    interface View : BaseView {
        fun loginSuccess(quizList: ArrayList<FriendScoreboard>)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun setLoading(isLoading: Boolean)
    }

    interface Presenter {
        fun getFriendLeaderBoard(map: HashMap<String, String>, isLoading: Boolean, userId: String ,quizID:String,answerNumber:Int)
    }
}
