/*
 * Fetches the Terms content from the getApi1() client with no headers or body, and passes it to
 * the view. A 2xx body goes to loginSuccess, a non-2xx reply goes to loginError with its raw body
 * and code, and a network failure goes to loginFailure.
 */
package com.Galvovik.ui.login.termsCondition

import com.Galvovik.models.app.login.Terms
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TermsConditionPresenter : BasePresenterImpl<TermsConditionContract.View>(), TermsConditionContract.Presenter {

    override fun getData() {
        view?.setLoading(true)
        val call = RetrofitClient.getApi1().getTermsAndCond()
        call.enqueue(object : Callback<Terms> {
            override fun onFailure(call: Call<Terms>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<Terms>?, response: Response<Terms>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // The body of a 2xx reply is asserted non-null before it is handed to the
                    // view.
                    view?.loginSuccess(response.body()!!)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }
}
