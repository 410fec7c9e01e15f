/*
 * Declares the home screen's view and presenter contract: presenter requests take query parameters
 * as string-keyed maps, and the view's callbacks accept quiz lists, a single quiz's details with a
 * list position, an error body with its code, or a loading flag.
 */
package com.fenrotix.ui.homeActivity.fragments.homeFragment

import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.base.BaseView
import java.util.ArrayList
import java.util.HashMap
import okhttp3.ResponseBody

interface HomeContract {
    interface View : BaseView {

        fun loginSuccessQuizDetail(body: QuizDetails, position: Int)

        fun loginSuccess(body: ArrayList<QuizItem>, isMyGames: Boolean)

        /**
         * The body is nullable, so implementations must cope with an error that has no body.
         */
        fun loginError(body: ResponseBody?, errorCode: Int)

        fun loginFailure()

        fun setLoading(isLoading: Boolean)

    }

    interface Presenter {
        fun getCurrentQuizzes(params: HashMap<String, String>, loading: Boolean)

        fun getMyQuizzes(params: HashMap<String, String>, loading: Boolean, userID: String)

        fun getQuizDetail(params: HashMap<String, String>, quizID: String, position: Int)

        fun resertDevice(loginPojoData: LoginPojoData)
    }
}
