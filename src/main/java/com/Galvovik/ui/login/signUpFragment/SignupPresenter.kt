/*
 * Runs the sign-up screen's four backend calls: registration, username check, phone verification
 * and login. Each one queues an asynchronous Retrofit call from RetrofitClient.getApi(), sending
 * the same JSON content type and the header value "3", and reports the result back through the
 * attached view. A network failure always goes to loginFailure. A non-2xx reply from registration
 * or the username check is read for a usable field first and falls back to loginError; the other
 * two calls pass it straight to loginError. Because each view call uses view?, a callback that
 * runs while no view is attached does nothing.
 */
package com.Galvovik.ui.login.signUpFragment

import com.Galvovik.models.app.login.LoginData
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.RegisterData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.UserExistData
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.base.BasePresenterImpl
import com.Galvovik.utils.PrefsManager

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupPresenter : BasePresenterImpl<SignupContract.View>(), SignupContract.Presenter {

    override fun performSignUP(userData: RequestPojoData) {
        // The loading indicator is turned on before the call is queued, and each callback path
        // turns it off before it reports the result.
        view?.setLoading(true)
        val call = RetrofitClient.getApi().apiRegister("application/json", "3", userData)
        call.enqueue(object : Callback<RegisterData> {
            override fun onFailure(call: Call<RegisterData>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<RegisterData>?, response: Response<RegisterData>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // A 2xx reply can still refuse the registration. In that case the server's
                    // reason goes to loginSuccess with false, and both the body and its reason are
                    // asserted non-null.
                    if (response.body()!!.success) {
                        view?.loginSuccess(true, "")

                    } else {
                        view?.loginSuccess(response.body()!!.success, response.body()!!.reason!!)
                    }
                } else {
                    // Declared as var because it is replaced below with a body rebuilt from the
                    // text that was already read.
                    var errorBody = response.errorBody()
                    try {
                        // A non-2xx body is read as JSON. "reason" wins over "message", and an
                        // empty or non-JSON body throws and falls through to loginError. A body can
                        // be read once, so loginError gets a new one with the text read here.
                        val errorText = errorBody!!.string() ?: ""
                        errorBody = ResponseBody.create(errorBody.contentType(), errorText)
                        val jsonError = JSONObject(errorText)
                        when {
                            // Example: the error text {"reason":"taken","message":"bad"} gives
                            // loginSuccess(false, "taken"), and the text {"message":"bad"} gives
                            // loginSuccess(false, "bad").
                            jsonError.has("reason") -> view?.loginSuccess(false, jsonError.getString("reason"))
                            jsonError.has("message") -> view?.loginSuccess(false, jsonError.getString("message"))
                            else -> view?.loginError(errorBody, response.code())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view?.loginError(errorBody, response.code())
                    }
                }

            }
        })
    }

    /**
     * Sends only the username and reports the answer through loginSuccessUsername. Unlike the
     * other calls, it does not turn the loading indicator on first, though both callbacks still
     * turn it off.
     */
    override fun checkUsername(username: String, mapForHeader: HashMap<String, String>) {
        val call = RetrofitClient.getApi().requestUsername("application/json", "3", username)
        call.enqueue(object : Callback<UserExistData> {
            override fun onFailure(call: Call<UserExistData>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<UserExistData>?, response: Response<UserExistData>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // On a 2xx reply the exists flag is taken from the parsed body, which is
                    // asserted non-null.
                    view?.loginSuccessUsername(response.body()!!.exists)
                } else {
                    var errorBody = response.errorBody()
                    try {
                        // A non-2xx reply that still carries "exists" counts as a username answer
                        // rather than an error. loginError gets a new body with the text read here.
                        val errorText = errorBody?.string() ?: ""
                        errorBody = ResponseBody.create(errorBody?.contentType(), errorText)
                        val jsonError = JSONObject(errorText)
                        if (jsonError.has("exists")) {
                            view?.loginSuccessUsername(jsonError.getBoolean("exists"))
                        } else {
                            view?.loginError(errorBody, response.code())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view?.loginError(errorBody, response.code())
                    }
                }
            }
        })
    }

    override fun verifyPhone(userData: RequestPojoData) {
        view?.setLoading(true)
        val call = RetrofitClient.getApi().verifyPhone("application/json", "3", userData)
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<String>?, response: Response<String>) {
                view?.setLoading(false)
                // Only the HTTP status decides the outcome here, and the String body is never
                // read.
                if (response.isSuccessful) {
                    view?.loginSuccessPhone(true)
                } else {
                    // On a non-2xx reply the view is told twice, in this order: first the phone
                    // check failed, then the raw error body and status code.
                    view?.loginSuccessPhone(false)
                    view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }

    override fun performLogin(loginData: LoginPojoData) {
        view?.setLoading(true)
        val call = RetrofitClient.getApi().apiLogin("application/json", "3", loginData)
        call.enqueue(object : Callback<LoginData> {
            override fun onFailure(call: Call<LoginData>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }

            override fun onResponse(call: Call<LoginData>?, response: Response<LoginData>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // The token and profile are saved before the view is notified, so the view's
                    // success handler can already read them. A missing access_token is stored as
                    // an empty string.
                    PrefsManager.get().save("PREF_API_TOKEN", response.body()!!.access_token ?: "")
                    PrefsManager.get().save("PREF_PROFILE", response.body()?.user_details)
                    view?.loginSuccessUser(response.body()?.user_details)
                } else {
                    // Unlike registration, a failed login passes the raw error body through
                    // without parsing it.
                    view?.loginError(response.errorBody(), response.code())
                }
            }
        })
    }
}
