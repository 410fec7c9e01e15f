/*
 * Backs the winnings screen with three asynchronous Retrofit calls: a profile stats refresh, a
 * terms fetch and a payout request. Each handler clears the loading indicator before calling one
 * result or error method. Every transport failure goes to loginFailure, and non-2xx responses go
 * to loginError with their status code. All view calls go through the nullable view, so responses
 * that arrive with no view attached are skipped.
 */
package com.Galvovik.ui.homeActivity.fragment.winning

import com.Galvovik.models.app.login.LoginDataRefresh
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.Payout
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.Galvovik.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WinningPresenter : BasePresenterImpl<WinningContract.View>(), WinningContract.Presenter {
    /**
     * Copies friend_count, total_games_won, total_winnings and winnings_balance from the server
     * onto the passed dataUser. It saves the object under PREF_PROFILE and only then calls
     * loginSuccess(false). Because of this order, the stored profile is already updated when the
     * view reacts.
     */
    override fun getUserId(
        map: HashMap<String, String>,
        loading: Boolean,
        userId: String,
        dataUser: UserDetails
    ) {
        if (loading)
            view?.setLoading(true)
        RetrofitClient.getApi().getUser(
            "application/json", "3",
            userId, map
        ).enqueue(object : Callback<LoginDataRefresh> {
            override fun onFailure(call: Call<LoginDataRefresh>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(
                call: Call<LoginDataRefresh>?,
                response: Response<LoginDataRefresh>?
            ) {
                view?.setLoading(false)
                when {
                    response!!.isSuccessful -> {
                        // A null body or null user_details makes !! throw here, before any field
                        // of dataUser is assigned.
                        dataUser.friend_count =
                                response.body()?.user_details!!.friend_count
                        dataUser.total_games_won =
                                response.body()?.user_details!!.total_games_won
                        dataUser.total_winnings =
                                response.body()?.user_details!!.total_winnings
                        dataUser.winnings_balance =
                                response.body()?.user_details!!.winnings_balance
                        PrefsManager.get().save("PREF_PROFILE", dataUser)
                        view?.loginSuccess(false)
                    }
                    else -> view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }

    /**
     * Unlike getUserId, this always shows the loading indicator. It fetches terms through getApi1
     * with no arguments, and a successful response must carry a body, because !! throws on null.
     */
    override fun getData() {
        view?.setLoading(true)
        RetrofitClient.getApi1().getTermsAndCond().enqueue(object : Callback<Terms> {
            override fun onFailure(call: Call<Terms>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<Terms>?, response: Response<Terms>) {
                view?.setLoading(false)
                if (response.isSuccessful)
                    view?.loginSuccess(response.body()!!)
                else view?.loginError(response.errorBody(), response.code())
            }

        })
    }

    /**
     * user_id must be non-null, because !! throws before the request is queued. bodyData is sent
     * together with map and the fixed string arguments.
     */
    override fun performSubmit(
        map: HashMap<String, String>,
        user_id: String?,
        bodyData: LoginPojoData,
        email: String,
        amount: Int
    ) {
        view?.setLoading(true)
        RetrofitClient.getApi().apiReuestPaypal(
            "application/json", "3",
            user_id!!, bodyData, map
        ).enqueue(object : Callback<Payout> {
            override fun onFailure(call: Call<Payout>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            // Both non-2xx responses and transport failures clear loading first. They then report
            // through loginError with the code, or through loginFailure.
            override fun onResponse(call: Call<Payout>?, response: Response<Payout>) {
                view?.setLoading(false)
                if (response.isSuccessful)
                    // The body must be present, but the payout inside it may be null, since
                    // loginSuccesss takes a nullable PayoutDetails.
                    view?.loginSuccesss(response.body()!!.payout)
                else view?.loginError(response.errorBody(), response.code())
            }

        })
    }


}
