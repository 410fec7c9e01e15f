/*
 * Fetches three kinds of server data for a scoreboard screen: a paged leaderboard, a user's quiz
 * list and one quiz's details. Each method may switch on a loading or progress indicator, then
 * enqueues an asynchronous Retrofit call through RetrofitClient. The callback later clears the
 * indicators and sends the outcome to the view. Results go to a loginSuccess variant, HTTP errors
 * go to loginError with the error body and status code, and transport failures go to loginFailure.
 * The view is always reached through getView() with safe calls, so a callback that arrives while
 * no view is attached does nothing.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import com.Galvovik.models.app.quizes.MyQuiz
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScoreboardPresenter : BasePresenterImpl<ScoreboardContract.View>(),
    ScoreboardContract.Presenter {

    override fun getScoreboard(
        map: HashMap<String, String>,
        loading: Boolean,
        quizId: String,
        answerNumber: Int,
        pageNumber: Int
    ) {

        // Loading takes precedence. With loading=true the full loading state shows on any page.
        // With loading=false and pageNumber=2 only the progress indicator shows. With
        // loading=false and pageNumber=0 neither shows.
        if (loading || pageNumber != 0) {
            if (loading)
                getView()?.setLoading(true)
            else if (pageNumber != 0)
                getView()?.setProgress(true)
        }

        // The map is forwarded unchanged alongside the quiz id, answer number and page number.
        RetrofitClient.getApi().getScoreboard("application/json", "3", quizId, answerNumber, pageNumber, map)
            .enqueue(object : Callback<ArrayList<LeaderBoard>> {
                // Both indicators are cleared because either one may have been switched on above.
                override fun onFailure(call: Call<ArrayList<LeaderBoard>>?, t: Throwable) {
                    getView()?.setLoading(false)
                    getView()?.setProgress(false)
                    getView()?.loginFailure()
                }

                override fun onResponse(
                    call: Call<ArrayList<LeaderBoard>>?,
                    response: Response<ArrayList<LeaderBoard>>?
                ) {
                    // The indicators are cleared before the result is checked, so they go off for
                    // both success and HTTP errors.
                    getView()?.setProgress(false)
                    getView()?.setLoading(false)

                    if (response!!.isSuccessful) {
                        // Sorts the list in place by ascending position, so positions 3, 1, 2
                        // become 1, 2, 3. A null position makes the comparator throw; the
                        // exception is caught and printed, and the list is still delivered below.
                        try {
                            // Order the leaderboard by position
                            if (response.body()!!.size > 0)
                                response.body()!!
                                    .sortWith(Comparator { o1, o2 -> o1.position!!.compareTo(o2.position!!) })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        getView()?.loginSuccess(response.body()!!)
                    } else {
                        getView()?.loginError(response.errorBody(), response.code())
                    }
                }

            })
    }

    /**
     * Only the loading indicator is used here. On success the body's quizes list is passed with
     * true to the two-argument loginSuccess.
     */
    override fun getMyQuizzes(
        map: HashMap<String, String>,
        loading: Boolean,
        userId: String
    ) {

        if (loading) {
            getView()?.setLoading(true)
        }

        RetrofitClient.getApi()
            .getMyQuizzes("application/json", "3", userId, map)
            .enqueue(object : Callback<MyQuiz> {
                override fun onFailure(call: Call<MyQuiz>?, t: Throwable) {
                    getView()?.setLoading(false)
                    getView()?.loginFailure()
                }

                override fun onResponse(call: Call<MyQuiz>?, response: Response<MyQuiz>?) {
                    if (response!!.isSuccessful) {
                        getView()?.loginSuccess(response.body()!!.quizes, true)
                    } else {
                        getView()?.setLoading(false)
                        getView()?.loginError(response.errorBody(), response.code())
                    }
                }

            })
    }

    /**
     * No indicator is switched on here. The position argument is passed back unchanged to
     * loginSuccessQuizDetail along with the fetched details.
     */
    override fun getQuizDetail(
        map: HashMap<String, String>,
        quizId: String,
        position: Int
    ) {

        RetrofitClient.getApi()
            .getQuiz("application/json", "3", quizId, map)
            .enqueue(object : Callback<QuizDetails> {
                override fun onFailure(call: Call<QuizDetails>?, t: Throwable) {
                    getView()?.setLoading(false)
                    getView()?.loginFailure()
                }

                override fun onResponse(call: Call<QuizDetails>?, response: Response<QuizDetails>?) {
                    if (response!!.isSuccessful) {
                        getView()?.loginSuccessQuizDetail(response.body()!!, position)
                    } else {
                        getView()?.setLoading(false)
                        getView()?.loginError(response.errorBody(), response.code())
                    }
                }

            })
    }
}
