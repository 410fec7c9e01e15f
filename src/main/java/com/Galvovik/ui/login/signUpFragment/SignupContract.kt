/*
 * Pairs a signup presenter with the view it reports to. The presenter takes a username check with
 * request headers, phone verification, login and signup. The view receives the loading state, a
 * result callback for each request, and API error or failure notices.
 */
package com.Galvovik.ui.login.signUpFragment

import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.base.BaseView

import java.util.HashMap

import okhttp3.ResponseBody

interface SignupContract {
    interface Presenter {
        fun checkUsername(username: String, mapForHeader: HashMap<String, String>)
        fun verifyPhone(userData: RequestPojoData)
        fun performLogin(loginData: LoginPojoData)
        fun performSignUP(userData: RequestPojoData)
    }

    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun loginSuccess(success: Boolean, reason: String)
        fun loginSuccessUsername(exists: Boolean)
        fun loginSuccessPhone(status: Boolean)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        /**
         * The user details passed in may be null.
         */
        fun loginSuccessUser(user_details: UserDetails?)
    }
}
