/*
 * The sign-up screen checks the form locally and then drives a chain of presenter calls, each
 * answered through a View callback. While the username is typed, names longer than three
 * characters are sent for checking, and loginSuccessUsername stores the answer in userVerified.
 * Register checks the fields in order and then asks the presenter to verify only the phone. An
 * available phone opens the referral-code dialog, whose submit sends the full sign-up request.
 * loginSuccess(true) starts a login with the same email and password, and loginSuccessUser opens
 * ReferralCodeFragment.
 */
package com.Galvovik.ui.login.signUpFragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.login.referalCode.ReferralCodeFragment
import com.Galvovik.utils.*
import com.appsee.Appsee
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_signup.*
import okhttp3.ResponseBody

class SignupFragment : Fragment(), SignupContract.View, View.OnClickListener {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Attached in init and detached in onDestroy, so view callbacks arrive only between those two
     * calls.
     */
    private val presenter: SignupPresenter = SignupPresenter()
    // true while the username is unchecked or already taken
    private var userVerified:Boolean =true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null until the view exists, so setLoading calls made before this point do nothing.
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {
        Appsee.start()
        presenter.attachView(this)
        setListener()

        // Only afterTextChanged acts, once per edit.
        etName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                try {
                    // Names of four or more characters are checked, e.g. "abcd" (length 4) goes to
                    // checkUsername and "abc" shows the length error. userVerified is set to true
                    // first, so Register stays blocked until loginSuccessUsername reports the name
                    // as free.
                    if (etName.text.toString().length > 3) {

                        userVerified = true
                        val map = HashMap<String, String>()
                        val requestData = RequestPojoData()
                        requestData.username = etName.text.toString()
                        presenter.checkUsername(etName.text.toString(), map)

                    } else {

                        // Short names also keep the block on, so Register refuses them through the
                        // taken-username rule.
                        userVerified = true
                        etName.error =  getString(R.string.login_error_username_length)

                    }
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            }
        })

    }

    private fun setListener() {
        tvRegister.setOnClickListener(this)
        tvBack.setOnClickListener(this)
    }


    override fun onClick(view: View?) {

        val id = view?.id
        when {

            /* onClick of register button  */
            id == R.id.tvRegister -> {

                hideKeyboard(tvRegister)
                // Nothing below runs without a network connection.
                if (isNetworkActiveWithMessage(context!!)) {

                    // The first failing rule shows its message and stops the rest, e.g. an empty
                    // email is reported even if the passwords also differ. The username-taken rule
                    // comes before the length rule.
                    when {
                        etEmail.text.trim().isEmpty() -> showSnack(tvRegister, getString(R.string.login_error_email))
                        !Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches() -> showSnack(tvRegister, getString(R.string.please_enter_your_email_addr))
                        etName.text.trim().isEmpty() -> showSnack(tvRegister, getString(R.string.login_error_name))
                        userVerified -> showSnack(tvRegister, getString(R.string.login_error_username))
                        etName.text.toString().length < 4 -> {
                            userVerified = true

                            etName.error = getString(R.string.login_error_username_length)

                        }

                        etMobileNumber.text.trim().isEmpty() -> showSnack(tvRegister, getString(R.string.login_error_shop_phone))
                        etPassword.text.trim().isEmpty() -> showSnack(tvRegister, getString(R.string.login_error_pwd))
                        etVerifyPassword.text.trim().isEmpty() -> showSnack(tvRegister, getString(R.string.login_error_pwd))
                        // The emptiness checks trim the text, but this comparison uses the raw
                        // text, so "abc " and "abc" count as different.
                        etPassword.text.toString() != etVerifyPassword.text.toString() -> showSnack(tvRegister, getString(R.string.login_error_pwd_match))

                        else -> {
                            // Only the phone goes out here, and the answer comes back through
                            // loginSuccessPhone.
                            val phoneRequest = RequestPojoData()
                            phoneRequest.phone = etMobileNumber.text.toString()
                            presenter.verifyPhone(phoneRequest)

                        }
                    }
                }
            }

            /* on click back btn*/
            id == R.id.tvBack -> {

                activity!!.onBackPressed()
                // Sets the slide-out animation for the screen just left.
                activity!!.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Hides the loading dialog so it is not left showing after the fragment is destroyed.
        presenter.detachView()
        if (loadingDialog != null)
            loadingDialog!!.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        if (loadingDialog != null)
            loadingDialog!!.setLoading(isLoading)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // Skipped when the fragment has no context, because the error display needs one.
        if (context != null)
            displayApiError(context!!, errorBody, statusCode)
    }

    override fun loginFailure() {
        errorDilog(getString(R.string.error_api_failure))

    }


    /**
     * On success, logs in with the email and password still in the form. Otherwise the reason is
     * shown in the error dialog.
     */
    override fun loginSuccess(success: Boolean, reason: String) {

        if (success) {
            val loginData = LoginPojoData()
            with(loginData) {
                email = etEmail.text.toString()
                password = etPassword.text.toString()
            }
            presenter.performLogin((loginData))

        } else {
            errorDilog(reason)

        }

    }

    /**
     * Shows the referral-code dialog. An empty code gets a snackbar and the dialog stays open.
     * Otherwise the request is built from the current form fields, the device's ANDROID_ID as
     * device_id and the code as verification_code, then sent through performSignUP and the dialog
     * is closed. Any exception while building the dialog is only printed, and no dialog appears.
     */
    @SuppressLint("SetTextI18n")
    private fun alertPopup() {
        try {
            val dialog = Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_verify)
            dialog.window!!.attributes.dimAmount = .6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val etReferalCode = dialog.findViewById<EditText>(R.id.etReferalCode)
            tvSubmit.setOnClickListener(View.OnClickListener {
                if (etReferalCode.text.isEmpty())
                    showSnack(tvSubmit, getString(R.string.login_error_referal))
                else {
                    hideKeyboard(tvSubmit)
                    // ANDROID_ID is read from the system settings for this device.
                    val android_id = Settings.Secure.getString(activity!!.contentResolver,
                            Settings.Secure.ANDROID_ID)
                    val requestData = RequestPojoData()
                    requestData.username = etName.text.toString()
                    requestData.phone = etMobileNumber.text.toString()
                    requestData.email = etEmail.text.toString()
                    requestData.password = etPassword.text.toString()
                    requestData.device_id =android_id
                    requestData.verification_code = etReferalCode.text.toString()

                    presenter.performSignUP(requestData)
                    dialog.dismiss()}

            })

            tvCancel.setOnClickListener(View.OnClickListener {

                dialog.dismiss()

            })


            dialog.show()


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * A true answer lets sign-up continue to the referral-code dialog, and false shows the
     * already-used error.
     */
    override fun loginSuccessPhone(phoneAvailable: Boolean) {


        if(phoneAvailable){
            alertPopup()
        }else{
            errorDilog("This device or number has already been used to create an account")
        }
    }

    /**
     * exists true means the name is taken: Register stays blocked and the field shows the error.
     * False lifts the block.
     */
    override fun loginSuccessUsername(exists: Boolean) {
        userVerified = exists
        if (userVerified){

            etName.error = getString(R.string.login_error_username)

        }


    }

    /**
     * The user details go to the next screen as JSON under the key "userDetail". That screen is
     * added over clContainer rather than replacing this one, and the back-stack entry means Back
     * returns here.
     */
    override fun loginSuccessUser(user_details: UserDetails?) {
        val referralCodeFragment = ReferralCodeFragment()
        val bundle = Bundle()
        bundle.putString("userDetail", getJSONFromOBJ(activity!!,user_details))
        referralCodeFragment.arguments = bundle
        activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)

                ?.add(R.id.clContainer, referralCodeFragment)?.addToBackStack(activity?.localClassName)
                ?.commit()
    }

    /**
     * The shared error dialog has a fixed "Error" title and a "Dismiss" button, and value is the
     * message shown. If building it throws, the exception is only printed.
     */
    private fun errorDilog( value: String) {
        try {
            val dialog = Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_error)
            dialog.window!!.attributes.dimAmount = .6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = "Error"
            tvCancel.text = "Dismiss"
            tvTitle1.text = value
            tvCancel.setOnClickListener {
                dialog.dismiss()

            }
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
