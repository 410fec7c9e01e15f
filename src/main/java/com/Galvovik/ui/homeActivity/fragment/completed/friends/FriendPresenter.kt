/*
 * Fetches a friend leaderboard for one user, quiz and answer number through the shared Retrofit
 * API and reports the result to the view. The call runs asynchronously, and both callbacks first
 * clear the loading state. A successful body is sorted by position and sent to loginSuccess, an
 * HTTP error goes to loginError with its body and code, and a transport failure goes to
 * loginFailure.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.friends

import com.Galvovik.models.app.scoreboard.FriendScoreboard
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import java.util.Collections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FriendPresenter:BasePresenterImpl<FriendContract.View>(),FriendContract.Presenter {
    override fun getFriendLeaderBoard(map: HashMap<String, String>, loading: Boolean, userId: String, quizID: String, answerNumber: Int) {

        // The spinner is shown only when loading is true, but both callbacks always hide it.
        if (loading) view?.setLoading(true)
        RetrofitClient.getApi().getFriendLeaderBoard("application/json","3",userId,quizID,answerNumber,map).enqueue(object :Callback<ArrayList<FriendScoreboard>>{
            override fun onFailure(call: Call<ArrayList<FriendScoreboard>>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<ArrayList<FriendScoreboard>>?, response: Response<ArrayList<FriendScoreboard>>?) {
                view?.setLoading(false)
                if (response!!.isSuccessful) {
                    // A null position makes the comparator throw; the exception is printed here
                    // and the body is still delivered below.
                    try {
                        // Order the leaderboard by position
                        if (response.body()!!.size > 0) Collections.sort(response.body()!!, Comparator<FriendScoreboard>
                        { p0, p1 ->
                            p0.position!!.compareTo(p1.position!!)
                        })

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    view?.loginSuccess(response.body()!!)
                }
                else
                    view?.loginError(response.errorBody(),response.code())
            }

        })
    }

}
