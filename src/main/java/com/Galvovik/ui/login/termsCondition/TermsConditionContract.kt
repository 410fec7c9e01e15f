/*
 * Defines the contract for the terms dialog: the view shows loading and either the fetched Terms
 * or an error, and the presenter has a single fetch.
 */
package com.Galvovik.ui.login.termsCondition

import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.base.BaseView

import okhttp3.ResponseBody

interface TermsConditionContract {
    interface View : BaseView {
        fun setLoading(isLoading: Boolean)
        fun loginSuccess(success: Terms)
        fun loginFailure()
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
    }

    interface Presenter {
        fun getData()
    }
}
