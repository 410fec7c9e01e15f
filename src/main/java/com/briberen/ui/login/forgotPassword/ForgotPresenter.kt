/*
 * Presenter for the forgot-password and login flow: it sends the referral-code check, password
 * request, password reset, promo wheel and terms requests through RetrofitClient and reports each
 * result to the attached view. Every method turns the view's loading state on, or only when asked
 * in getWheelData, and then enqueues an asynchronous call. Both callbacks turn loading off before
 * passing on a success result, the raw error body with its HTTP code, or a failure. All view
 * access goes through the nullable view from BasePresenterImpl, so results that arrive while no
 * view is attached are dropped without effect.
 */
package com.briberen.ui.login.forgotPassword

import com.Galvovik.models.app.login.LoginData
import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.RegisterData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.Terms
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.Galvovik.ui.login.forgotPassword.ForgotContract
import com.Galvovik.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPresenter : BasePresenterImpl<ForgotContract.View>(), ForgotContract.Presenter {


    /**
     * Sends the referral code and map for the given user; user_id must be non-null, because the !!
     * throws before the request is enqueued.
     */
    override fun performSubmit(map: HashMap<String, String>, user_id:String?,referralCode:String,  user_urls_policy: String,user_urls_signature:String,key_pair_id:String) {

        view?.setLoading(true)
        // Like every call here except getData, it passes the two constant leading arguments
        // "application/json" and "3" ahead of its payload.
        RetrofitClient.getApi().apiCheckCode("application/json", "3",user_id!!,referralCode, map).enqueue(

                object : Callback<ReferrealAdded> {
                    override fun onResponse(call: Call<ReferrealAdded>?, response: Response<ReferrealAdded>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {
                            view?.loginSuccesRefeeral(response.body())
                        } else {
                            // Any non-2xx status reaches the view unparsed, so the view decides
                            // how to read the error body.
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    // Transport failures such as no connection or a timeout end here; the
                    // Throwable is not passed to the view.
                    override fun onFailure(call: Call<ReferrealAdded>?, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                }
        )
    }

    override fun apiRequestPassword(userData: RequestPojoData) {
        view?.setLoading(true)
        RetrofitClient.getApi().apiRequestPassword("application/json", "3", userData).enqueue(

                object : Callback<RegisterData> {
                    override fun onResponse(call: Call<RegisterData>?, response: Response<RegisterData>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {
                            // Expects a successful response to carry a body with a non-null
                            // reason; the success flag and reason are passed on as they are.
                            view?.loginSuccess(response.body()!!.success, response.body()!!.reason!!)
                        } else {
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<RegisterData>?, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                }
        )
    }

    override fun apiPasswordReset(userData: RequestPojoData) {
        view?.setLoading(true)
        RetrofitClient.getApi().apiPasswordReset("application/json", "3", userData).enqueue(

                object : Callback<LoginData> {
                    override fun onResponse(call: Call<LoginData>?, response: Response<LoginData>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {

                            // A missing access_token is stored as an empty string, so the saved
                            // token is always overwritten on success.
                            PrefsManager.get().save("PREF_API_TOKEN", response.body()!!.access_token ?: "")
                            PrefsManager.get().save("PREF_PROFILE", response.body()?.user_details)
                            // Called only after both preferences are written, so the view can read
                            // the new token and profile at once.
                            view?.loginSucces()
                        } else {
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<LoginData>?, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                }
        )
    }

    /**
     * The loading flag only controls showing the indicator; the callbacks hide it either way, so
     * getWheelData(map, false) still ends with setLoading(false).
     */
    override fun getWheelData(map: HashMap<String, String>, loading: Boolean) {
        if (loading)
            view?.setLoading(true)
        RetrofitClient.getApi().getPromoWheel("application/json", "3", map).enqueue(

                object : Callback<Specs> {
                    override fun onResponse(call: Call<Specs>?, response: Response<Specs>?) {
                        view?.setLoading(false)
                        // Unlike the other callbacks, response is declared nullable here, so it is
                        // unwrapped before the status is checked.
                        if (response!!.isSuccessful) {
                            view?.loginSuccessWheel(response.body()!!)
                        } else {
                            view?.loginError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<Specs>?, t: Throwable) {
                        view?.setLoading(false)
                        view?.loginFailure()
                    }

                }
        )
    }

    override fun getData() {
        view?.setLoading(true)
        // Uses getApi1 with no constant arguments or payload, unlike the other requests.
        RetrofitClient.getApi1().getTermsAndCond().enqueue(object : Callback<Terms> {
            override fun onResponse(call: Call<Terms>?, response: Response<Terms?>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // Hands the terms to the Terms overload of loginSuccess.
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

}
