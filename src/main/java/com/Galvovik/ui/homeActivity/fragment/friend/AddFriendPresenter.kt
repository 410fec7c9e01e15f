/*
 * Runs the add-friend, friend-list and terms requests for the friend screen. Each method follows
 * the same steps: it turns loading on in the view, starts an asynchronous Retrofit call, and then
 * turns loading off in the callback. It then reports one of three outcomes: success with its
 * payload, an HTTP error body with its status code, or a transport failure. Each view call is
 * skipped when getView() returns null.
 */
package com.Galvovik.ui.homeActivity.fragment.friend

import com.Galvovik.models.app.friend.FriendResponse
import com.Galvovik.models.app.login.Success
import com.Galvovik.models.app.login.Terms
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddFriendPresenter : BasePresenterImpl<AddFriendContract.View>(),
        AddFriendContract.Presenter {

    /**
     * Adds a friend for user_id using the referral code, sending map as the request body or
     * parameters. user_id must be non-null, because !! throws before the call is enqueued.
     */
    override fun performSubmit(map: HashMap<String, String>, user_id: String?, referralCode: String) {
        getView()?.setLoading(true)
        RetrofitClient.api.apiAddFriend("application/json", "3",
                user_id!!, referralCode, map).enqueue(object : Callback<Success?> {
            // Any non-2xx status goes to loginError, and only a successful status calls
            // loginSuccess(), which receives no body.
            override fun onResponse(call: Call<Success?>?, response: Response<Success?>) {
                getView()?.setLoading(false)

                if (response.isSuccessful) {
                    getView()?.loginSuccess()
                } else {
                    getView()?.loginError(response.errorBody(), response.code())
                }
            }

            // Reached when no HTTP response arrives at all. The Throwable is not passed to the
            // view, so it sees only a generic failure.
            override fun onFailure(call: Call<Success?>?, t: Throwable) {
                getView()?.setLoading(false)
                getView()?.loginFailure()
            }
        })
    }

    /**
     * Fetches the friend list for user_id. The same non-null precondition on user_id applies here.
     */
    override fun getFriends(map: HashMap<String, String>, user_id: String?) {
        getView()?.setLoading(true)
        RetrofitClient.api.getFriends("application/json", "3",
                user_id!!, map).enqueue(object : Callback<FriendResponse?> {
            override fun onResponse(call: Call<FriendResponse?>?, response: Response<FriendResponse?>) {
                getView()?.setLoading(false)

                if (response.isSuccessful) {
                    // A successful response must carry a body with a non-null friends list,
                    // because either !! throws otherwise.
                    getView()?.loginSuccessData(response.body()!!.friends!!)
                } else {
                    getView()?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<FriendResponse?>?, t: Throwable) {
                getView()?.setLoading(false)
                getView()?.loginFailure()
            }
        })
    }

    /**
     * Uses the second client, api1, and sends no headers, user or map. The successful Terms body
     * is passed to the loginSuccess overload that takes a parameter.
     */
    override fun getData() {
        getView()?.setLoading(true)
        RetrofitClient.api1.getTermsAndCond().enqueue(object : Callback<Terms?> {
            override fun onResponse(call: Call<Terms?>?, response: Response<Terms?>) {
                getView()?.setLoading(false)

                if (response.isSuccessful) {
                    getView()?.loginSuccess(response.body()!!)
                } else {
                    getView()?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<Terms?>?, t: Throwable) {
                getView()?.setLoading(false)
                getView()?.loginFailure()
            }

        })
    }
}
