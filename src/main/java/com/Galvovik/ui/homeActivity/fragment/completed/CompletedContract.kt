/*
 * Pairs the completed-quiz screen's view callbacks with presenter requests for a quiz and an Ably
 * key.
 */
package com.Galvovik.ui.homeActivity.fragment.completed

import com.Galvovik.models.app.quizes.AblyResponse
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.base.BaseView
import java.util.HashMap
import okhttp3.ResponseBody

interface CompletedContract {

    interface View: BaseView {
        fun loginSuccess(quizList: QuizDetails)
        fun loginSuccessAbly(body: AblyResponse)
        /**
         * Called for non-2xx responses with the raw error body and status code.
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun setLoading(isLoading: Boolean)
    }

    interface Presenter {
        fun getQuiz(map: HashMap<String, String>,quizId:String )
        fun getAblyKey(map: HashMap<String, String>,userId:String )
    }
}
