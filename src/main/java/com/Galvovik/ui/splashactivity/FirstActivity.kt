/*
 * Entry screen that offers Facebook sign-in, email sign-up or sign-in, and terms and rules
 * dialogs, and acts as the view for LoginPresenter. On creation it sets the orientation, attaches
 * itself to the presenter and asks it for data; the Terms reply decides whether the email and
 * sign-in options are shown. A Facebook tap runs FacebookLogin, whose success stores the access
 * token, fetches the profile and sends the token with the device's ANDROID_ID to the presenter.
 * The presenter's replies lead to the home screen, to LoginSignUpActivity with the user details,
 * to error dialogs, or to a two-dialog flow that collects a phone number and then a verification
 * code and resends the Facebook login. A READ_PHONE_STATE permission path re-runs the Facebook
 * login when the app settings screen returns.
 */
package com.Galvovik.ui.splashactivity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.interfaces.FacebookLoginListener
import com.Galvovik.models.app.login.FacebookPojoData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.login.LoginSignUpActivity
import com.Galvovik.ui.login.loginFragment.LoginContract
import com.Galvovik.ui.login.loginFragment.LoginPresenter
import com.Galvovik.ui.login.termsCondition.TermsConditionFragment
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.isNetworkActiveWithMessage
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.FacebookLogin
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import kotlinx.android.synthetic.main.activity_first.*
import okhttp3.ResponseBody
import org.json.JSONObject

class FirstActivity : AppCompatActivity(), View.OnClickListener, FacebookLoginListener, LoginContract.View {

    /**
     * Created in init and driven only through setLoading; it stays null before init, so the safe
     * call does nothing until then.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set by onFbLoginSuccess and read when building login requests in onGetprofileSuccess and
     * alertPopup; reading it before a Facebook login has succeeded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accessToken: AccessToken
    /**
     * Guards against stacking several permission dialogs. It is reset only when OK is tapped, so
     * if the cancelable dialog is dismissed another way it stays true, and later denials show
     * nothing while this instance lives.
     */
    private var popShow: Boolean = false
    /**
     * Built in init with this activity as both context and listener; the listener is set again
     * before each performLogin call.
     */
    private var facebookLogin: FacebookLogin? = null

    /**
     * Answer to presenter.getData(). The flag shows or hides the email, sign-in and "or" views
     * together, so the three are always in the same state.
     */
    override fun loginSuccess(success: Terms) {
       if(success.show_android_email!!){
           tvEmail.visibility=View.VISIBLE
           tvSignin.visibility=View.VISIBLE
           tvOr.visibility=View.VISIBLE
       }else{
           tvEmail.visibility=View.GONE
           tvSignin.visibility=View.GONE
           tvOr.visibility=View.GONE
       }
    }

    /**
     * Created with the activity but usable only after attachView in init, which must run before
     * getData or any login call.
     */
    private val presenter = LoginPresenter()
    /**
     * Filled by the phone dialog before verifyPhone is called and later read by alertPopup, so
     * that second request carries the same number the user typed first.
     */
    private var phoneNumber: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)
        init()
    }

    private fun init() {
        try {
            // Only on API 26 exactly is the orientation left unspecified; every lower or higher
            // level is pinned to portrait. An exception here is only logged, so the rest of init
            // still runs.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }else{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        Appsee.start()
        // The view is attached before getData so the Terms reply has a view to update.
        presenter.attachView(this)
        loadingDialog = LoadingDialog(this)
        clickListener()
        facebookLogin = FacebookLogin(this, this)
        presenter.getData()

    }


    private fun clickListener() {
        tvFacebook.setOnClickListener(this)
        tvEmail.setOnClickListener(this)
        tvSignin.setOnClickListener(this)
        tvTermsCondition.setOnClickListener(this)
        tvRules.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, so no branch matches and nothing happens.
        when (view?.id) {
            R.id.tvSignin -> {
                val intent = Intent(applicationContext, LoginSignUpActivity::class.java)
                // The "login" extra separates the entry points for LoginSignUpActivity: 1 from the
                // sign-in view, 2 from the email view, and 3 after a Facebook login (see
                // loginSuccess).
                intent.putExtra("login", 1)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvEmail -> {
                val intent = Intent(applicationContext, LoginSignUpActivity::class.java)
                intent.putExtra("login", 2)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

            }
            R.id.tvFacebook -> {
                // The network check comes first; with no connection the helper's message is the
                // only result and no login starts.
                if (isNetworkActiveWithMessage(this)) {
                    hideKeyboard(tvFacebook)
                    facebookLogin?.setFacebookLoginListener(this)
                    facebookLogin?.performLogin()
                }
            }
            R.id.tvTermsCondition -> {
                var termsFragment = TermsConditionFragment()

                var bundle = Bundle()
                // The terms and rules buttons open the same fragment and differ only in this flag:
                // true here, false for rules. Both use the tag "comment" and an empty dismiss
                // listener.
                bundle.putBoolean("terms", true)
                termsFragment.arguments = bundle

                termsFragment.show(supportFragmentManager, "comment")
                termsFragment.setOnDismissListener {
                }
            }

            R.id.tvRules -> {
                var termsFragment = TermsConditionFragment()

                var bundle = Bundle()
                bundle.putBoolean("terms", false)
                termsFragment.arguments = bundle

                termsFragment.show(supportFragmentManager, "comment")
                termsFragment.setOnDismissListener {
                }
            }

        }
    }

    /**
     * check for permission in android M and higher
     */
    private fun chechPermissionMethod() {
        // Above LOLLIPOP_MR1 means API 23 and later, where READ_PHONE_STATE must be granted at
        // runtime. Older versions skip the check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runs the same network check and Facebook login as the tvFacebook click, but only
            // once READ_PHONE_STATE is granted; otherwise it asks for the permission, and the
            // answer arrives in onRequestPermissionsResult.
            if (checkIfAlreadyhavePermission()) {
                if (isNetworkActiveWithMessage(this)) {
                    hideKeyboard(tvFacebook)
                    facebookLogin?.setFacebookLoginListener(this)
                    facebookLogin?.performLogin()
                }
            } else {
                requestForSpecificPermission()
            }
        } else {
            if (isNetworkActiveWithMessage(this)) {
                hideKeyboard(tvFacebook)
                facebookLogin?.setFacebookLoginListener(this)
                facebookLogin?.performLogin()
            }
        }
    }

    /*
    Request for permission
     */
    private fun requestForSpecificPermission() {
        // The request code 101 is the value onRequestPermissionsResult matches on.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 101)
    }

    /* Check for Permission */
    private fun checkIfAlreadyhavePermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            101 -> {
                // An empty grantResults array, which the platform gives when the request is
                // interrupted, counts as a denial.
                val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (permissionGranted) {
                    if (isNetworkActiveWithMessage(this)) {
                        hideKeyboard(tvFacebook)
                        facebookLogin?.setFacebookLoginListener(this)
                        facebookLogin?.performLogin()
                    }
                } else {
                    if (!popShow) {
                        popShow = true
                        val message: String = resources.getString(R.string.permission)
                        showMessageOKCancel(message, DialogInterface.OnClickListener { dialog, which ->
                            popShow = false
                            // Opens this app's details page in system settings. Request code 100
                            // brings control back to onActivityResult, which runs
                            // chechPermissionMethod again.
                            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivityForResult(intent, 100)
                        })
                    }
                }
            }
            else -> {
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * show error popup to switch on permission from app settings
     * @param message
     * @param okListener
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        // The dialog has only a positive button. Dismissing it by back or by tapping outside runs
        // no listener.
        AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("" + resources.getString(R.string.ok), okListener)
                .create()
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the settings screen re-checks the permission. If it is still missing,
            // it is requested again, which can lead back to the settings dialog.
            100 -> {
                try {
                    chechPermissionMethod()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        try {
            // Every result, including code 100, is also passed to facebookLogin whatever the
            // request code; exceptions from it are only logged.
            facebookLogin?.onActivityResult(requestCode, resultCode, data)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Keeps the token for later requests before asking for the profile; the profile answer arrives
     * in onGetprofileSuccess.
     */
    override fun onFbLoginSuccess(accessToken1: AccessToken) {
        accessToken = accessToken1
        facebookLogin?.getUserProfile()
    }

    override fun onFbLoginCancel() {
        Log.e("", "onFbLoginCancel")
    }

    override fun onFbLoginError(exception: FacebookException?) {
        Log.e("", "FacebookException")

    }

    override fun onGetprofileSuccess(`object`: JSONObject?, response: GraphResponse?) {

        // optString gives "" when "email" is missing, but a null object turns into the text
        // "null", which is not empty.
        val profileEmail = `object`?.optString("email","").toString()
        val email: String

        if (profileEmail.isEmpty()) {
            // Example: the name "Ann Lee" gives "AnnLee" followed by the fixed domain. getString
            // throws if "name" is missing, and nothing here catches that.
            email = `object`?.getString("name").toString().replace(" ", "")+"@placeholder.example"
        }

        val hashMap = HashMap<String, String>()
        hashMap.put("access_token", accessToken.token.toString() + "")
        // The same ANDROID_ID is sent as device_id here and in alertPopup, so the first request
        // and the verification-code request name the same device.
        val androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        hashMap.put("device_id", androidID)

        var facebookData = FacebookPojoData()
        facebookData.access_token = accessToken.token.toString() + ""
        facebookData.device_id = androidID

        presenter.performFacebookLogin(facebookData)
        // The Facebook SDK session is logged out right after the token is handed to the presenter,
        // so the next Facebook tap starts a new login.
        LoginManager.getInstance().logOut()

    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess(user_details: UserDetails?) {
        // The profile is saved before any navigation, so either target screen can read it.
        PrefsManager.get().save("PREF_PROFILE", user_details)
        try {
            // A non-empty last_login goes to HomeActivity and closes this screen. An empty one
            // goes to sign-up with mode 3. A null user_details or last_login throws here and is
            // caught below, which takes the same mode-3 path.
            if (user_details?.last_login!!.isNotEmpty()) {
                val intent = Intent(this, HomeActivity::class.java)
                finish()
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            } else {
                val intent = Intent(applicationContext, LoginSignUpActivity::class.java)
                intent.putExtra("login", 3)
                intent.putExtra("userDetail", getJSONFromOBJ(this, user_details))
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            val intent = Intent(applicationContext, LoginSignUpActivity::class.java)
            intent.putExtra("login", 3)
            intent.putExtra("userDetail", getJSONFromOBJ(this, user_details))
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }


    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        when (statusCode){
            401->
            try {
                val errorObj: JSONObject
                val errorBodyString = errorBody?.string() ?: ""
                errorObj = JSONObject(errorBodyString)
                if (errorObj.has("message")) {
                    val message = errorObj.getString("message")
                    errorDilog(message)
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
            else-> displayApiError(this, errorBody, statusCode)
        }
    }

    override fun loginFailure() {
        // The snackbar is anchored on tvFacebook.
        showSnack(tvFacebook, getString(R.string.error_api_failure))
    }

    override fun loginVeriSuccess() {
        // First step of the phone flow: ask for a phone number, which alertPhonePopup sends to
        // presenter.verifyPhone.
        alertPhonePopup()
    }

    /**
     * phoneAvailable false means the device or number is already tied to an account.
     */
    override fun loginSuccessPhone(phoneAvailable: Boolean) {
        if (phoneAvailable) {
            alertPopup()
        } else {
            errorDilog("This device or number has already been used to create an account")
        }
    }

    /**
     * Custom dialog for enter text
     */
    private fun alertPopup() {
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_verify)
            // dimAmount takes effect only together with FLAG_DIM_BEHIND, set on the next line; a
            // missing window throws here, and the catch only logs it.
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)


            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            // The field id etReferalCode is shared with the phone dialog; here it holds the
            // verification code.
            val etReferalCode = dialog.findViewById<EditText>(R.id.etReferalCode)


            tvSubmit.setOnClickListener {
                // Empty input keeps the dialog open and shows a snackbar; only a non-empty code
                // sends the request and closes it.
                if (etReferalCode.text.length == 0) {
                    showSnack(tvSubmit, getString(R.string.login_error_referal))
                } else {
                    hideKeyboard(tvSubmit)

                    // Repeats the first Facebook login request with phoneNumber and the typed code
                    // added. It needs accessToken from onFbLoginSuccess and phoneNumber from
                    // alertPhonePopup.
                    var facebookData = FacebookPojoData()
                    facebookData.access_token = "" + accessToken.token.toString()
                    val androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                    facebookData.device_id = androidID
                    facebookData.phone = phoneNumber
                    facebookData.verification_code = etReferalCode.text.toString()

                    presenter.performFacebookLogin(facebookData)
                    dialog.dismiss()
                }
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()

            }

            dialog.show()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Custom dialog for enter text
     */
    private fun alertPhonePopup() {
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_phone)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)


            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val etReferalCode = dialog.findViewById<EditText>(R.id.etReferalCode)


            tvSubmit.setOnClickListener {
                if (etReferalCode.text.length == 0) {
                    showSnack(tvSubmit, getString(R.string.login_error_referal))
                } else {
                    hideKeyboard(tvSubmit)

                    var userData = RequestPojoData()
                    // The typed text is both sent and kept in phoneNumber, so the later
                    // verification request uses the same value.
                    userData.phone = etReferalCode.text.toString()
                    phoneNumber = etReferalCode.text.toString()

                    presenter.verifyPhone(userData)
                    dialog.dismiss()
                }
            }

            tvCancel.setOnClickListener {
                dialog.dismiss()

            }

            dialog.show()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }


    /**
     * Dialog showing an error message
     */
    private fun errorDilog(message: String) {
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_error)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)


            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)

            // Title and button texts are fixed here; only the body text comes from the caller.
            tvTitle.text = "Error"
            tvCancel.text = "Dismiss"
            tvTitle1.text = message


            tvCancel.setOnClickListener {
                dialog.dismiss()

            }

            dialog.show()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }


}
