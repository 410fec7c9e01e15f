/*
 * Pairs the scoreboard screen's callbacks with the presenter's requests for a paged scoreboard,
 * the user's quizzes and one quiz's details. Each request takes a string map, and the View side
 * has separate progress and loading switches.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.ui.base.BaseView

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

interface ScoreboardContract {

    interface View: BaseView
    {
        fun loginSuccess(quizList: ArrayList<LeaderBoard>)
        // The overloads differ by parameter: a LeaderBoard list for the scoreboard, and a QuizItem
        // list plus a Boolean for quizzes.
        fun loginSuccess(quizList: ArrayList<QuizItem>, value: Boolean)
        fun loginFailure()
        fun loginError(errorBody: ResponseBody?,statusCode:Int)
        fun setProgress(isLoading: Boolean)
        fun setLoading(isLoading: Boolean)
        fun loginSuccessQuizDetail(body: QuizDetails, position: Int)

    }
    interface Presenter
    {
        fun getScoreboard(map: HashMap<String, String>, loading: Boolean, quizId: String, answerNumber: Int, pageNumber: Int)
        fun getMyQuizzes(map: HashMap<String, String>, loading: Boolean, userId: String)
        fun getQuizDetail(map: HashMap<String, String>, quizId: String, position: Int)
    }
}
