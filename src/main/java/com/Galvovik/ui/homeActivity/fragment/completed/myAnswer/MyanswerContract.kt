/*
 * Defines the two sides of the my-answer screen: the presenter issues quiz and answer requests,
 * and the view receives loading changes, quiz details, raw answer JSON, errors and failures.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.myAnswer

import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.base.BaseView
import com.google.gson.JsonObject
import okhttp3.ResponseBody

interface MyanswerContract {
    interface View: BaseView {

        fun loginSuccess(quizList: QuizDetails)
        fun loginSuccessAnswer(answerQuiz: JsonObject,isClick:Boolean)
        fun loginSuccessAnswer(isFirst: Boolean)
        fun loginError(responseBody: ResponseBody?, code: Int)
        fun loginFailure()
        fun setLoading(isLoading:Boolean)
    }

    interface Presenter {
        fun getQuiz(map: HashMap<String, String>, quizId: String)
        fun getAnswerQuizzes(map: HashMap<String, String>, quizId: String, userId: String?)

    }
}
