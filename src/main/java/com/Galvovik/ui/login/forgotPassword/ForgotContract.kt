/*
 * Defines the contract for the forgot-password screen. View declares callbacks for loading state,
 * for success results of several kinds and for API errors and failures. Presenter declares the
 * requests: a password-reset request, a password reset, a referral submit, a data fetch and a
 * wheel-data fetch.
 */
package com.Galvovik.ui.login.forgotPassword

import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.base.BaseView

import okhttp3.ResponseBody

interface ForgotContract {

    /**
     * ForgotFragment implements this interface.
     */
    interface View: BaseView {

        fun setLoading(isLoading: Boolean)

        fun loginSucces()

        /**
         * ForgotFragment opens its reset dialog when success is true and otherwise shows reason as
         * a snackbar.
         */
        fun loginSuccess(
            success: Boolean,
            reason: String
        )

        fun loginSuccess(success: Terms)

        fun loginSuccesRefeeral(body: ReferrealAdded?)

        fun loginSuccessWheel(body: Specs)

        /**
         * errorBody may be null. statusCode is passed through together with it.
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        fun loginFailure()
    }

    interface Presenter {

        fun performSubmit(
            map: HashMap<String, String>,
            user_id: String?,
            referralCode: String,
            user_urls_policy: String,
            user_urls_signature: String,
            key_pair_id: String
        )

        fun getData()

        fun apiRequestPassword(userData: RequestPojoData)

        fun apiPasswordReset( userData: RequestPojoData)

        fun getWheelData(
            map: java.util.HashMap<String, String>,
            loading: Boolean
        )
    }

}
