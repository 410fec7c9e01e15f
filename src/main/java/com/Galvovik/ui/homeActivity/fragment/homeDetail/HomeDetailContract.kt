/*
 * Defines the calls between the quiz detail presenter and its view. The presenter loads a quiz or
 * submits its answers. The view receives loading state, quiz details, answer results, HTTP errors
 * and failures.
 */
package com.Galvovik.ui.homeActivity.fragment.homeDetail

import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.base.BaseView
import com.google.gson.JsonObject
import okhttp3.ResponseBody

interface HomeDetailContract {

    interface Presenter {
        fun getQuiz(map: HashMap<String, String>, quizId: String)
        fun getAnswerQuizzes(map: HashMap<String, String>, quizId: String, userId: String?)
    }

    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun loginSuccess(quizList: QuizDetails)
        fun loginSuccessAnswer(isSuccess: Boolean)
        /**
         * This overload differs from the one above only in also carrying the JSON response body.
         */
        fun loginSuccessAnswer(body: JsonObject, isSuccess: Boolean)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
    }
}
