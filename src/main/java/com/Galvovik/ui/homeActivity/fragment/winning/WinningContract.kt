/*
 * Declares the contract between the winnings screen and its presenter. The presenter refreshes
 * profile stats, loads terms and submits a payout request. The view receives results, HTTP errors
 * with their status code, transport failures and loading state.
 */
package com.Galvovik.ui.homeActivity.fragment.winning

import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.PayoutDetails
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.base.BaseView

import java.util.HashMap

import okhttp3.ResponseBody

/**
 * Results reach the view through overloaded loginSuccess methods, picked by argument type:
 * Boolean, Terms, or the nullable PayoutDetails.
 */
interface WinningContract {

    interface Presenter {
        fun getUserId(
            map: HashMap<String, String>,
            loading: Boolean,
            userId: String,
            dataUser: UserDetails
        )

        fun performSubmit(
            map: HashMap<String, String>,
            user_id: String?,
            bodyData: LoginPojoData,
            email: String,
            amount: Int
        )

        fun getData()
    }

    interface View : BaseView {
        fun loginSuccess(success: Boolean)

        fun loginSuccess(success: Terms)

        /**
         * statusCode is the HTTP code of a non-2xx response, and errorBody is its raw body, which
         * may be null.
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        fun loginFailure()

        fun setLoading(isLoading: Boolean)

        fun loginSuccesss(success: PayoutDetails?)

        fun setProgress(isLoading: Boolean)

    }
}
