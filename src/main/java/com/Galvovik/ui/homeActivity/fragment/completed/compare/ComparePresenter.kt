/*
 * Fetches terms data through RetrofitClient.api1 and a user's quiz answers through
 * RetrofitClient.api, then forwards the results to the attached view. Both calls show the loading
 * dialog before the request and hide it in the callbacks. The answers call never reports
 * loginError or loginFailure; it turns every non-2xx response and every failure into
 * loginSuccessAnswer(false).
 */
package com.Galvovik.ui.homeActivity.fragment.completed.compare

import com.Galvovik.models.app.login.Terms
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ComparePresenter: BasePresenterImpl<CompareContract.View>(), CompareContract.Presenter {

    override fun getData() {
        view?.setLoading(true)
        RetrofitClient.api1.getTermsAndCond().enqueue(object : Callback<Terms> {
            override fun onResponse(call: Call<Terms>?, response: Response<Terms>) {
                view?.setLoading(false)
                if(response.isSuccessful) {
                    view?.loginSuccess(response.body()!!)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<Terms>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })
    }

    /**
     * userId is nullable in the signature but forced with !!, so callers must pass a non-null id,
     * or a NullPointerException is thrown before any request is made.
     */
    override fun getAnswerQuizzes(map: HashMap<String, String>,quizId:String,userId:String? ) {
        view?.setLoading(true)
        RetrofitClient.api.getAnswerQuizes("application/json", "3",userId!!,quizId, map).enqueue(object :
            Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                view?.setLoading(false)
                if(response!!.isSuccessful) {
                    view?.loginSuccessAnswer(response.body()!!,true)
                } else {
                    view?.loginSuccessAnswer(false)
                }
            }
            // On failure the view hears the result before the dialog is hidden, the reverse of the
            // order in the other callbacks.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                view?.loginSuccessAnswer(false)
                view?.setLoading(false)
            }
        })
    }
}
