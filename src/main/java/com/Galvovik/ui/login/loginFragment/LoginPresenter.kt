/*
 * Implements the login presenter by sending each request asynchronously through the Retrofit
 * client and turning the reply into view callbacks. Each method turns loading on and enqueues one
 * call. In both onResponse and onFailure it turns loading off before reporting the outcome.
 * Successful email and social logins store the access token and user profile in PrefsManager
 * before telling the view. Every callback goes through `view?`, so results that arrive while view
 * is null are dropped.
 */
package com.Galvovik.ui.login.loginFragment

import com.Galvovik.models.app.login.FacebookPojoData
import com.Galvovik.models.app.login.LoginData
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Terms
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.Galvovik.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {
    override fun performLogin(loginData: LoginPojoData) {
        view?.setLoading(true)
        // enqueue returns at once, and the callbacks below run later, when a reply or a network
        // error arrives.
        RetrofitClient.api.apiLogin("application/json", "3", loginData).enqueue(object : Callback<LoginData> {
            override fun onResponse(call: Call<LoginData>?, response: Response<LoginData>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // The token is saved before the view is notified, so the next screen can
                    // already read PREF_API_TOKEN. A missing token is stored as an empty string,
                    // while a null body throws through `!!`.
                    PrefsManager.get().save("PREF_API_TOKEN", response.body()!!.access_token ?: "")
                    PrefsManager.get().save("PREF_PROFILE", response.body()?.user_details!!)

                    view?.loginSuccess(response.body()?.user_details)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            // Network or processing failures come here rather than to onResponse, so they get the
            // generic loginFailure instead of a status-specific error.
            override fun onFailure(call: Call<LoginData>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })

    }

    override fun performFacebookLogin(facebookData: FacebookPojoData) {
        view?.setLoading(true)
        RetrofitClient.api.apiSocialLogin("application/json", "3", facebookData).enqueue(object : Callback<LoginData> {
            override fun onResponse(call: Call<LoginData>?, response: Response<LoginData>) {
                view?.setLoading(false)
                // A 404 goes to loginVeriSuccess instead of loginError, and it is checked before
                // the success branch.
                if (response.code() == 404)
                    view?.loginVeriSuccess()
                else if (response.isSuccessful) {
                    PrefsManager.get().save("PREF_API_TOKEN", response?.body()!!.access_token ?: "")
                    PrefsManager.get().save("PREF_PROFILE", response?.body()?.user_details)

                    view?.loginSuccess(response?.body()?.user_details)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<LoginData>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })
    }

    override fun verifyPhone(userData: RequestPojoData) {
        view?.setLoading(true)
        // The String body is never read, so only the status code decides the result.
        RetrofitClient.api.verifyPhone("application/json", "3", userData).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>?, response: Response<String>) {
                view?.setLoading(false)
                // There are three outcomes. A 2xx gives loginSuccessPhone(true), a 401 goes to
                // loginError with the error body, and any other status, for example 422, gives
                // loginSuccessPhone(false).
                if (response.isSuccessful) {
                    view?.loginSuccessPhone(true)
                } else if (response.code() == 401) {
                    view?.loginError(response.errorBody(), response.code())
                } else {
                    view?.loginSuccessPhone(false)
                }
            }

            override fun onFailure(call: Call<String>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })

    }

    override fun getData() {
        view?.setLoading(true)
        // The terms are fetched through getApi1() rather than api, and no request body or headers
        // are passed.
        RetrofitClient.getApi1().getTermsAndCond()
                .enqueue(object : Callback<Terms> {
                    override fun onResponse(call: Call<Terms>?, response: Response<Terms>) {
                        view?.setLoading(false)
                        if (response.isSuccessful) {
                            // This calls the Terms overload of loginSuccess, and the body must be
                            // non-null for `!!`.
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
