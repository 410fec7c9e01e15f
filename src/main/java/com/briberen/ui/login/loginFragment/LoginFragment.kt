/*
 * Fragment for the e-mail login screen: it checks the e-mail and password fields, passes the
 * credentials to LoginPresenter and reacts to the presenter's callbacks with the loading dialog,
 * snackbars or a switch to HomeActivity. onViewCreated creates the dialog and attaches the
 * presenter, and onDestroy detaches it again. All widgets are found through requireView() on each
 * use, so these handlers work only while the fragment's view exists. One click handler routes
 * login, back navigation and the opening of ForgotFragment.
 */
package com.briberen.ui.login.loginFragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.login.forgotPassword.ForgotFragment
import com.Galvovik.ui.login.loginFragment.LoginContract
import com.Galvovik.ui.login.loginFragment.LoginPresenter
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.isNetworkActiveWithMessage
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.requireView
import com.appsee.Appsee
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import okhttp3.ResponseBody
import org.json.JSONObject

class LoginFragment : Fragment(), LoginContract.View, View.OnClickListener {

    /**
     * Created with the fragment, attached in init and detached in onDestroy.
     */
    private val presenter = LoginPresenter()
    /**
     * Null until onViewCreated, so setLoading calls made before then do nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_signin, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Made before init attaches the presenter, so the first presenter callback already has a
        // dialog to drive.
        loadingDialog = LoadingDialog(view.context)
        init()
    }


    private fun init() {
        Appsee.start()
        presenter.attachView(this)
        setListener()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
    }




    private fun setListener() {

        // Login, back and forgot-password views all share this fragment's onClick.
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvForgotPwd).setOnClickListener(this)
    }




    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvLogin -> {

                // The keyboard is hidden on every login tap, before any check runs.
                hideKeyboard(requireView().findViewById<TextView>(R.id.tvLogin))
                // When this returns false, no validation runs and no request is sent.
                if (requireContext().isNetworkActiveWithMessage()) {

                    if (requireView().findViewById<EditText>(R.id.etEmail).text.trim().isEmpty()) {

                        requireView().findViewById<TextView>(R.id.tvLogin).showSnack(getString(R.string.login_error_email))

                    } else if (!Patterns.EMAIL_ADDRESS
                                    .matcher(requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()).matches()) {
                        requireView().findViewById<TextView>(R.id.tvLogin).showSnack(getString(R.string.please_enter_your_email_addr))
                    } else if (requireView().findViewById<EditText>(R.id.etPassword).text.trim().length < 6) {
                        requireView().findViewById<TextView>(R.id.tvLogin).showSnack(getString(R.string.login_error_invalid_password))
                    } else {
                        val map: HashMap<String, String?> = HashMap()
                        map["email"] = "" + requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                        map["password"] = "" + requireView().findViewById<EditText>(R.id.etPassword).text.toString()
                        val loginPojoData = LoginPojoData()
                        // The e-mail is sent trimmed, but the password is sent as typed even
                        // though its length was checked after trimming, so "abcdef " passes and
                        // keeps its trailing space.
                        loginPojoData.email = "" + requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()
                        loginPojoData.password = "" + requireView().findViewById<EditText>(R.id.etPassword).text.toString()
                        presenter.performLogin(loginPojoData)
                    }
                }
            }
            R.id.tvForgotPwd -> {
                openFragment(2)
            }

            R.id.tvBack -> {
                // Goes back first, then sets the reverse slide pair for that transition.
                requireActivity().onBackPressed()
                requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
            }

        }


    }



    /**
     * The terms result is ignored on this screen.
     */
    override fun loginSuccess(success: Terms) {

    }

    override fun loginVeriSuccess() {}

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops late network callbacks from reaching a destroyed fragment, and the
        // dialog is hidden so it does not outlive the screen.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    private fun openFragment(value: Int) {

        // ForgotFragment receives an empty argument bundle.
        val forgotFragment = ForgotFragment()
        val bundle = Bundle()

        forgotFragment.arguments = bundle

        // Does nothing when the fragment has no activity; the fragment is added over clContainer
        // rather than replacing it, and the back-stack entry lets Back remove it.
        activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                ?.add(R.id.clContainer, forgotFragment)
                ?.addToBackStack(activity?.localClassName)
                ?.commit()


    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess(user_details: UserDetails?) {
        val intent = Intent(activity, HomeActivity::class.java)
        // Clearing the task leaves HomeActivity as the only activity, so Back cannot return to
        // login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // The user details travel as a JSON string under the "userDetail" key.
        intent.putExtra("userDetail", getJSONFromOBJ(requireActivity(), user_details))
        activity?.finish()
        startActivity(intent)

        activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    override fun loginSuccessPhone(isRegistered: Boolean) {
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // A 401 from the login is a wrong e-mail or password: the server's message is shown.
        if (statusCode == 401)
            // The body is read as JSON and its "message" field is shown; optString gives an empty
            // string when that field is absent.
            requireView().findViewById<TextView>(R.id.tvLogin).showSnack(JSONObject(errorBody?.string() ?: "").optString("message"))
        else
            context?.displayApiError(errorBody, statusCode)
    }

    /**
     * Transport failures only show a generic snackbar, with no retry.
     */
    override fun loginFailure() {
        requireView().findViewById<TextView>(R.id.tvLogin).showSnack(getString(R.string.error_api_failure))
    }

}
