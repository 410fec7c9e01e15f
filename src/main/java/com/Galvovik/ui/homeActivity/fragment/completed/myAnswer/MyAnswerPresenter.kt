/*
 * Loads one quiz's details and a user's submitted answers for that quiz, each through its own
 * asynchronous Retrofit call, and passes the results to the attached view. Every view call is a
 * safe call, so nothing is delivered while view is null. getQuiz reports through loginSuccess,
 * loginError and loginFailure, while getAnswerQuizzes reports only through the two
 * loginSuccessAnswer overloads.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.myAnswer

import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAnswerPresenter:BasePresenterImpl<MyanswerContract.View>(),MyanswerContract.Presenter {
    override fun getQuiz(map: HashMap<String, String>, quizId: String) {

        view?.setLoading(true)
        RetrofitClient.getApi().getQuiz("application/json","3",quizId,map).enqueue(object :Callback<QuizDetails>{
            override fun onFailure(call: Call<QuizDetails>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<QuizDetails>?, response: Response<QuizDetails>?) {
                view?.setLoading(false)
                if (response!!.isSuccessful)
                {
                    // The closeout_complete value is only logged here; the whole body goes to the
                    // view unchanged.
                    Log.e("Quiz Detail API","====${response.body()!!.closeout_complete}")

                    view?.loginSuccess(response.body()!!)

                }
                else
                    view?.loginError(response.errorBody(),response.code())
            }

        })
    }

    /**
     * userId must be non-null, because the !! below throws before any request is sent.
     */
    override fun getAnswerQuizzes(map: HashMap<String, String>, quizId: String, userId: String?) {
        view?.setLoading(true)
        RetrofitClient.getApi().getAnswerQuizes("application/json", "3",
            userId!!, quizId, map)
            .enqueue(object : Callback<JsonObject> {

                override fun onResponse(
                    call: Call<JsonObject>?,
                    response: Response<JsonObject>?
                ) {
                    view?.setLoading(false)
                    if (response!!.isSuccessful)
                    {
                        // The raw JsonObject is passed on unparsed, with the flag set to true on
                        // every success.
                        view?.loginSuccessAnswer(response.body()!!,true)
                    }
                    else
                    {
                        // A non-success status and a network failure both end in
                        // loginSuccessAnswer(false), so the view cannot tell them apart. No error
                        // body or code is passed on, unlike getQuiz.
                        view?.loginSuccessAnswer(false)

                    }

                }

                // Unlike the other callbacks, this one notifies the view before it clears the
                // loading state.
                override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                    view?.loginSuccessAnswer(false)
                    view?.setLoading(false)
                }

            })
    }
}
