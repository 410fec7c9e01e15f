/*
 * A screen that validates an email address and sends a password-reset request through
 * ForgotPresenter, then offers a dialog that collects email, password and code for the reset
 * itself. onViewCreated builds the loading dialog, attaches the presenter and wires the click
 * listeners, in that order. onDestroy detaches the presenter and hides any loading dialog that is
 * still showing. The ForgotContract.View callbacks turn results into UI: a success opens the reset
 * dialog, an error or failure shows a message, and loginSucces replaces the task with
 * HomeActivity.
 */
package com.Galvovik.ui.login.forgotPassword

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.requireView
import com.appsee.Appsee
import com.briberen.ui.login.forgotPassword.ForgotPresenter

import okhttp3.ResponseBody

class ForgotFragment : Fragment(), ForgotContract.View, View.OnClickListener {
    /**
     * This is null until onViewCreated. Because it is reached only through ?. calls, setLoading
     * does nothing before then.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * It is created with the fragment, attached in init and detached in onDestroy.
     */
    private val presenter = ForgotPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_forgot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog needs the view's context, so it cannot be built when the field is declared.
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {
        Appsee.start()
        // The presenter is attached before the listeners exist, so no click can send a request
        // before the presenter has this view.
        presenter.attachView(this)
        setListener()

    }

    private fun setListener() {
        // All three buttons share this listener, and onClick tells them apart by view id.
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this@ForgotFragment)
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener(this@ForgotFragment)
        requireView().findViewById<TextView>(R.id.tvAlreadys).setOnClickListener(this@ForgotFragment)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {

            R.id.tvSubmit -> {
                hideKeyboard(requireView().findViewById<TextView>(R.id.tvSubmit))
                // The empty check runs first. Text such as "  " is not empty, so it passes this
                // check and then fails the pattern check, which is applied to the trimmed text.
                if (requireView().findViewById<EditText>(R.id.etEmail).text.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvSubmit).showSnack(getString(R.string.login_error_email))

                } else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()).matches()) {
                    requireView().findViewById<TextView>(R.id.tvSubmit).showSnack(getString(R.string.please_enter_your_email_addr))

                } else {

                    val map = HashMap<String, String>()
                    map.put("email",requireView().findViewById<EditText>(R.id.etEmail).text.toString())
                    // Only the email is set for this request.
                    val requestPojoData = RequestPojoData()
                    requestPojoData.email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                    presenter.apiRequestPassword(requestPojoData)
                }
            }

            R.id.tvBack -> {
                // onBackPressed runs first, and the reverse slide animation is then applied to
                // that transition.
                activity!!.onBackPressed()
                activity!!.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
            }
            R.id.tvAlreadys -> {
                // Opens the reset dialog directly, without sending the email request first.
                alertPopup()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Hides the loading dialog so it is not left showing after the fragment is gone.
        loadingDialog?.setLoading(false)
    }

    //Showin Progress Dialog
    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    //Login Success
    override fun loginSucces() {
        val intent = Intent(activity, HomeActivity::class.java).apply {
            // Together, these flags clear the existing task, so HomeActivity becomes its root and
            // back does not return to the login screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        activity!!.finish()
        startActivity(intent)
        activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

    }

    override fun loginSuccess(success: Terms) {

    }

    override fun loginSuccesRefeeral(body: ReferrealAdded?) {

    }

    override fun loginSuccessWheel(body: Specs) {

    }


    override fun loginSuccess(
        success: Boolean,
        reason: String
    ) {
        if (success) {
            alertPopup()
        } else {
            requireView().findViewById<TextView>(R.id.tvSubmit).showSnack(reason)
        }
    }

    //Login API Error
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // If the fragment is detached, context is null and nothing is shown.
        context?.displayApiError(errorBody, statusCode)

    }

    //Failure to hit Login API
    override fun loginFailure() {
        requireView().findViewById<TextView>(R.id.tvSubmit).showSnack(getString(R.string.error_api_failure))
    }

    /*Pop up*/
    private fun alertPopup() {

        try {
            // The dialog uses a translucent, untitled full-screen theme.
            val dialog = Dialog(requireContext(),android.R.style.Theme_Translucent_NoTitleBar)
            dialog!!.setContentView(R.layout.dialog_first)
            // The 0.6 dim amount only takes effect once FLAG_DIM_BEHIND is added on the next line.
            dialog!!.window!!.attributes.dimAmount = 0.6f
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val etEmail = dialog.findViewById<EditText>(R.id.etEmail)
            val etPassword = dialog.findViewById<EditText>(R.id.etPassword)
            val etReferalCode = dialog.findViewById<EditText>(R.id.etReferalCode)

            // The checks run in order: email empty, email pattern, password empty, then code
            // empty. The first check that fails shows its message, and the dialog stays open.
            tvSubmit.setOnClickListener {
                if (etEmail.text.isEmpty()) {
                    tvSubmit.showSnack(getString(R.string.login_error_email))
                } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches()) {
                    tvSubmit.showSnack(getString(R.string.please_enter_your_email_addr))
                } else if (etPassword.text.isEmpty()) {
                    tvSubmit.showSnack(getString(R.string.login_error_invalid_password))
                } else if (etReferalCode.text.isEmpty()) {
                    tvSubmit.showSnack(getString(R.string.login_error_referal))
                } else {
                    val map = HashMap<String, String>()
                    map.put("email",etEmail.text.toString())
                    map.put("code",etReferalCode.text.toString())
                    map.put("password",etPassword.text.toString())

                    // Unlike the first request, this one carries email, code and password.
                    val requestPojoData = RequestPojoData()
                    requestPojoData.email = etEmail.text.toString()
                    requestPojoData.code = etReferalCode.text.toString()
                    requestPojoData.password = etPassword.text.toString()

                    presenter.apiPasswordReset(requestPojoData)
                    // The dialog closes as soon as the request is sent, before any result arrives.
                    dialog!!.dismiss()
                }
            }

            // Cancel closes the dialog without sending anything.
            tvCancel.setOnClickListener { dialog!!.dismiss() }
            dialog!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
