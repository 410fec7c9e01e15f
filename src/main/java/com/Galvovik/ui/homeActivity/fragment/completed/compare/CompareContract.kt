/*
 * Declares the compare screen's view callbacks and the presenter requests for terms data and for a
 * user's answers to a quiz.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.compare

import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.base.BaseView
import com.google.gson.JsonObject
import java.util.HashMap
import okhttp3.ResponseBody

interface CompareContract {

    interface View: BaseView {
        fun loginSuccess(success: Terms)
        /**
         * The success overload carries the JSON body with true; the other reports only the flag,
         * false when no body is available.
         */
        fun loginSuccessAnswer(body: JsonObject,isSuccess:Boolean)
        fun loginSuccessAnswer(isSuccess:Boolean)

        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun setLoading(isLoading: Boolean)
    }

    interface Presenter {
        fun getData()
        fun getAnswerQuizzes(map: HashMap<String, String>,quizId:String,userId: String? )
    }
}
