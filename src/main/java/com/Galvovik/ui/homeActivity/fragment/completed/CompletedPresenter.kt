/*
 * Sends the quiz and Ably-key requests asynchronously through RetrofitClient.api and reports each
 * outcome to the attached view. Every request shows the loading dialog first and hides it in each
 * callback before calling the success, error or failure method. The view is read with ?. when the
 * callback runs, so results arriving after detachView are dropped.
 */
package com.Galvovik.ui.homeActivity.fragment.completed

import com.Galvovik.models.app.quizes.AblyResponse
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompletedPresenter: BasePresenterImpl<CompletedContract.View>(), CompletedContract.Presenter {

    override fun getQuiz(map: HashMap<String, String>,quizId:String) {
        view?.setLoading(true)
        RetrofitClient.api.getQuiz("application/json", "3",quizId, map).enqueue(object :
            Callback<QuizDetails> {
            override fun onResponse(call: Call<QuizDetails>?, response: Response<QuizDetails>?) {
                view?.setLoading(false)
                // isSuccessful covers status codes 200 to 299; any other code goes to loginError,
                // so a 404 gives loginError(errorBody, 404).
                if(response!!.isSuccessful) {
                    view?.loginSuccess(response.body()!!)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            // Reached when no HTTP response arrives, for example on a network or conversion
            // failure; the Throwable is not passed on.
            override fun onFailure(call: Call<QuizDetails>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

        })
    }

    /**
     * Same flow as getQuiz, but success is delivered through loginSuccessAbly.
     */
    override fun getAblyKey(map: HashMap<String, String>,userId:String ) {
        view?.setLoading(true)
        RetrofitClient.api.getABLY("application/json", "3",userId, map).enqueue(object :
            Callback<AblyResponse> {
            override fun onResponse(call: Call<AblyResponse>?, response: Response<AblyResponse>?) {
                view?.setLoading(false)
                if(response!!.isSuccessful) {
                    view?.loginSuccessAbly(response.body()!!)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<AblyResponse>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })
    }


}
