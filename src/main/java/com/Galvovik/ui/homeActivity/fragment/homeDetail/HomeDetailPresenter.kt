/*
 * Runs the two network calls behind the quiz screen and passes each outcome to the attached view.
 * getQuiz turns the loading state on, then turns it off before reporting success, an HTTP error
 * with its body and code, or a network failure. getAnswerQuizzes follows the same pattern for the
 * user's saved answers. Every callback goes through view?., so it does nothing while no view is
 * attached.
 */
package com.Galvovik.ui.homeActivity.fragment.homeDetail

import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeDetailPresenter:BasePresenterImpl<HomeDetailContract.View>(),HomeDetailContract.Presenter {

    override fun getQuiz(map: HashMap<String, String>,quizId: String)
    {
        view?.setLoading(true)
        // The content type and the "3" argument are fixed for both requests. The map holds the
        // signing values the fragment builds.
        RetrofitClient.api.getQuiz("application/json","3",quizId,map).enqueue(object : Callback<QuizDetails> {
            override fun onResponse(call: Call<QuizDetails>?, response: Response<QuizDetails>?) {
                view?.setLoading(false)
                // A successful response with an empty body throws here instead of reaching the
                // view.
                if(response!!.isSuccessful) view?.loginSuccess(response.body()!!)
                else view?.loginError(response.errorBody(),response.code())

            }
            override fun onFailure(call: Call<QuizDetails>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })
    }

    override fun getAnswerQuizzes(map: HashMap<String, String>,quizId: String,userId: String?)
    {
        view?.setLoading(true)
        // userId must not be null. Unlike getQuiz, HTTP errors and network failures both
        // call loginSuccessAnswer(false), so the quiz still opens without attempted marks.
        RetrofitClient.api.getAnswerQuizes("application/json","3",userId!!,quizId,map).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                view?.setLoading(false)
                // A successful response passes the raw JSON on, which the fragment parses for
                // user_answers.
                if(response!!.isSuccessful) view?.loginSuccessAnswer(response.body()!!,true)
                else    view?.loginSuccessAnswer(false)

            }

            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                view?.loginSuccessAnswer(false)
                view?.setLoading(false)
            }
        })
    }

}
