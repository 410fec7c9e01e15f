/*
 * Drives the store screen by issuing three asynchronous Retrofit requests and reporting each
 * outcome to the attached view. Every handler first clears the loading indicator and then calls
 * one result or error method. The one exception is the success path of the profile refresh, which
 * only updates and saves the caller's UserDetails. All view calls go through the nullable view
 * reference, so a response that arrives while no view is attached is skipped without error.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import com.Galvovik.models.app.login.LoginDataRefresh
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.store.RedemeCode
import com.Galvovik.models.app.store.Store
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.Galvovik.utils.PrefsManager

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StorePresenter : BasePresenterImpl<StoreContract.View>(), StoreContract.Presenter {

    /**
     * Redeems a code for the given user and affiliate. user_id must be non-null, because !! throws
     * before the request is queued. Success passes the possibly null body to loginSuccesss, while
     * an HTTP error and a transport failure both go to apiRedemError, so the view gets the same
     * signal for either.
     */
    override fun performSubmit(
        map: HashMap<String, String>,
        user_id: String?,
        affiliateID: String,
        amount: Int
    ) {
        view?.setLoading(true)
        RetrofitClient.getApiNew().apiRedemCode(
            "application/json", "3",
            user_id!!, affiliateID, amount, map
        ).enqueue(object : Callback<RedemeCode> {
            override fun onFailure(call: Call<RedemeCode>?, t: Throwable) {
                view?.setLoading(false)
                view?.apiRedemError()
            }

            override fun onResponse(call: Call<RedemeCode>?, response: Response<RedemeCode>) {
                view?.setLoading(false)
                if (response.isSuccessful)
                    view?.loginSuccesss(response.body())
                else view?.apiRedemError()
            }

        })
    }

    /**
     * The spinner is shown only when loading is true, yet both callbacks always clear setLoading
     * and setProgress. The call can therefore run silently and still end with both indicators off.
     */
    override fun getStoreList(
        map: HashMap<String, String>, loading: Boolean,
        userId: String
    ) {
        if (loading)
            view?.setLoading(true)


        RetrofitClient.getApiNew().getStores(
            "application/json", "3",
            userId, map
        ).enqueue(object : Callback<ArrayList<Store>> {
            override fun onFailure(call: Call<ArrayList<Store>>?, t: Throwable) {
                view?.setLoading(false)
                view?.setProgress(false)
                view?.loginFailure()
            }

            override fun onResponse(
                call: Call<ArrayList<Store>>?,
                response: Response<ArrayList<Store>>?
            ) {
                view?.setProgress(false)
                view?.setLoading(false)
                // The 402 branch must come before else, since 402 lies outside 2xx and would
                // otherwise reach loginError. A 402 calls loginSuccess with its error body, which
                // must be non-null because of !!. A 404 goes to loginError with 404, and a 200
                // delivers the list together with true.
                when {
                    // 402 is handed to the view together with its error body
                    response!!.code() == 402 -> view?.loginSuccess(response.errorBody()!!)
                    response.isSuccessful -> view?.loginSuccess(response.body()!!, true)
                    else -> view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }

    /**
     * Overwrites four stats fields on the caller's own dataUser instance with the server's values,
     * then saves the whole object under PREF_PROFILE. Every other field keeps the value the caller
     * passed in.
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
                    // Each assignment re-reads the body. A null body or user_details makes !!
                    // throw before the first field is changed.
                    response!!.isSuccessful -> {
                        dataUser.friend_count =
                            response.body()?.user_details!!.friend_count
                        dataUser.total_games_won =
                            response.body()?.user_details!!.total_games_won
                        dataUser.total_winnings =
                            response.body()?.user_details!!.total_winnings
                        dataUser.winnings_balance =
                            response.body()?.user_details!!.winnings_balance
                        // On success the view receives only setLoading(false). The refreshed data
                        // goes only into dataUser and the saved preference.
                        PrefsManager.get().save("PREF_PROFILE", dataUser)

                    }
                    else -> view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }
}
