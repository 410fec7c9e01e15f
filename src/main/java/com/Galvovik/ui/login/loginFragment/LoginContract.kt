/*
 * Defines the login screen's two-way contract. A presenter starts email login, social login, phone
 * verification and terms requests, and reports each outcome back to the view through success,
 * error or failure callbacks, with setLoading around every request.
 */
package com.Galvovik.ui.login.loginFragment

import com.Galvovik.models.app.login.FacebookPojoData
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.base.BaseView

import okhttp3.ResponseBody

interface LoginContract {

    interface View : BaseView {
        fun loginSuccess(user_details: UserDetails?)

        fun loginSuccessPhone(success: Boolean)
        /**
         * This overload takes Terms, so it receives the terms-and-conditions result rather than a
         * signed-in user.
         */
        fun loginSuccess(success: Terms)

        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        fun loginFailure()
        fun setLoading(isLoading: Boolean)
        fun loginVeriSuccess()

    }

    interface Presenter {
        fun performLogin(loginData: LoginPojoData)
        fun performFacebookLogin(facebookData: FacebookPojoData)
        fun verifyPhone(userData: RequestPojoData)
        fun getData()
    }
}
