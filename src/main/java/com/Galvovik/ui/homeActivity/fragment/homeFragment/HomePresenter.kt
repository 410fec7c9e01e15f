/*
 * Sends quiz and device-reset requests through the shared Retrofit api and passes each reply to
 * the attached view. Every call sends the same content type and the fixed "3" argument, and is
 * queued with enqueue so that its callbacks run later. By then the view may be detached, which is
 * why every view call goes through getView()?. A transport failure goes to loginFailure, a non-2xx
 * reply goes to loginError with its error body and status code, and a parsed body goes to
 * loginSuccess or loginSuccessQuizDetail. Each callback clears the loading indicator before it
 * passes anything on.
 */
package com.Galvovik.ui.homeActivity.fragment.homeFragment

import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.Sucess
import com.Galvovik.models.app.quizes.MyQuiz
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.fenrotix.ui.homeActivity.fragments.homeFragment.HomeContract

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePresenter : BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter {

    /**
     * The indicator is turned on before the request and turned off in both callbacks, so it is
     * cleared whether the call fails or returns.
     */
    override fun resertDevice(map: LoginPojoData) {
        getView()?.setLoading(true)
        RetrofitClient.api.apiReset("application/json", "3", map)
                .enqueue(object : Callback<Sucess?> {
                    override fun onFailure(call: Call<Sucess?>?, t: Throwable) {
                        getView()?.setLoading(false)
                        getView()?.loginFailure()
                    }

                    override fun onResponse(call: Call<Sucess?>?, response: Response<Sucess?>) {
                        getView()?.setLoading(false)
                        if (response.isSuccessful)
                        else getView()?.loginError(response.errorBody(), response.code())
                    }
                })
    }

    /**
     * The loading flag only decides whether the indicator is shown at the start. Both callbacks
     * clear it either way, so a silent refresh (loading false) still ends with setLoading(false).
     */
    override fun getCurrentQuizzes(map: HashMap<String, String>, loading: Boolean) {
        if (loading) getView()?.setLoading(true)
        RetrofitClient.api.getCurrentQuizzes("application/json", "3", map)
                .enqueue(object : Callback<ArrayList<QuizItem>?> {
                    override fun onFailure(call: Call<ArrayList<QuizItem>?>?, t: Throwable) {
                        getView()?.setLoading(false)
                        getView()?.loginFailure()
                    }

                    override fun onResponse(call: Call<ArrayList<QuizItem>?>?, response: Response<ArrayList<QuizItem>?>?) {
                        getView()?.setLoading(false)
                        // The second argument to loginSuccess is false here and true in
                        // getMyQuizzes, which is the only way the view can tell this list from the
                        // user's own quizzes.
                        if (response!!.isSuccessful) getView()?.loginSuccess(response.body()!!, false)
                        else getView()?.loginError(response.errorBody(), response.code())
                    }
                })
    }

    override fun getMyQuizzes(map: HashMap<String, String>, loading: Boolean, userId: String) {
        if (loading) getView()?.setLoading(true)
        // userId is passed as its own argument, separate from the query map.
        RetrofitClient.api.getMyQuizzes("application/json", "3", userId, map)
                .enqueue(object : Callback<MyQuiz?> {
                    override fun onFailure(call: Call<MyQuiz?>?, t: Throwable) {
                        getView()?.setLoading(false)
                        getView()?.loginFailure()
                    }

                    override fun onResponse(call: Call<MyQuiz?>?, response: Response<MyQuiz?>?) {
                        getView()?.setLoading(false)
                        // Only the quizes list inside the MyQuiz body reaches the view, and it is
                        // flagged true.
                        if (response!!.isSuccessful) getView()?.loginSuccess(response.body()!!.quizes, true)
                        else getView()?.loginError(response.errorBody(), response.code())
                    }
                })
    }


    /**
     * This call never turns the indicator on, though both callbacks still call setLoading(false).
     * position is not sent to the server; it is handed back unchanged with the details so the
     * reply can be tied to the row that asked for it.
     */
    override fun getQuizDetail(map: HashMap<String, String>, quizId: String, position: Int) {
        RetrofitClient.api.getQuiz("application/json", "3", quizId, map)
                .enqueue(object : Callback<QuizDetails?> {
                    override fun onFailure(call: Call<QuizDetails?>?, t: Throwable) {
                        getView()?.setLoading(false)
                        getView()?.loginFailure()
                    }

                    override fun onResponse(call: Call<QuizDetails?>?, response: Response<QuizDetails?>?) {
                        getView()?.setLoading(false)
                        if (response!!.isSuccessful) getView()?.loginSuccessQuizDetail(response.body()!!, position)
                        else getView()?.loginError(response.errorBody(), response.code())
                    }
                })
    }


}
