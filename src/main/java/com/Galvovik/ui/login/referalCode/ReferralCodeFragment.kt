/*
 * Shows a referral-code entry screen for a user whose details arrive as JSON in the fragment
 * arguments. Submitting a non-empty code sends it, with the user's id and policy, signature and
 * key-pair fields, through the presenter. A successful referral pushes a WheelFragment that
 * carries the returned wheel_space as JSON. Skip jumps straight to HomeActivity, and back returns
 * to the previous screen. The presenter is attached once the view exists and detached in
 * onDestroy, and setLoading drives a LoadingDialog created in onViewCreated.
 */
package com.Galvovik.ui.login.referalCode

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.login.forgotPassword.ForgotContract
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.getOBJFromJSON
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.showSnack
import com.appsee.Appsee
import com.briberen.ui.login.forgotPassword.ForgotPresenter

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_referal_code.*

import okhttp3.ResponseBody

class ReferralCodeFragment : Fragment(), ForgotContract.View, View.OnClickListener {


    private var loadingDialog: LoadingDialog? = null
    /**
     * init replaces this with the user parsed from the userDetail argument, so the default
     * instance only holds until then.
     */
    private var dataUser: UserDetails = UserDetails()
    private val presenter = ForgotPresenter()
    /**
     * Contract callbacks that this screen does not react to are left empty.
     */
    override fun loginSuccess(success: Terms) {

    }

    override fun loginSuccess(success: Boolean, reason: String) {

    }

    override fun loginSuccesRefeeral(body: ReferrealAdded?) {
        // wheel_space is serialized back to JSON so it can travel in the Bundle under the
        // wheel_space key, and a null body throws through `!!`.
        val wheelFragment = WheelFragment()
        val bundle = Bundle()
        bundle.putString(
            "wheel_space",
            activity!!.getJSONFromOBJ(body!!.wheel_space)
        )
        wheelFragment.arguments = bundle

        // add, rather than replace, keeps this fragment beneath the wheel in clContainer. The
        // back-stack entry lets Back pop the wheel using the last two animations.
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)?.add(R.id.clContainer, wheelFragment)
            ?.addToBackStack(activity?.localClassName)?.commit()

    }

    override fun loginSuccessWheel(body: Specs) {

    }


    override fun loginSucces() {

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        tvSubmit.showSnack(getString(R.string.error_api_failure))
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_referal_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog is created here because it needs a context, and it exists before init
        // attaches the presenter, so later loading callbacks have a dialog to drive.
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {
        Appsee.start()
        // This needs the userDetail argument and JSON that parses into UserDetails. If either is
        // missing, `!!` throws.
        dataUser =
            activity!!.getOBJFromJSON(arguments!!.getString("userDetail"), UserDetails::class.java)!!
        presenter.attachView(this)
        setListener()
        // Switches the code field to text input with capital-letter entry.
        etEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    }

    private fun setListener() {
        tvSubmit.setOnClickListener(this)
        tvBack.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSubmit -> {
                tvSubmit.hideKeyboard()
                // Only an empty field is rejected, so a code made of spaces is sent as typed.
                if (etEmail.text.isEmpty()) {
                    tvSubmit.showSnack(getString(R.string.login_error_referal))
                } else {
                    // The three signed-URL fields go both into this map and in as separate
                    // arguments. Each must be non-null, or `!!` throws.
                    val map = HashMap<String, String>()
                    map.put("Policy", dataUser.user_urls_policy!!)
                    map.put("Signature", dataUser.user_urls_signature!!)
                    map.put("Key-Pair-Id", dataUser.key_pair_id!!)
                    presenter.performSubmit(
                        map,
                        dataUser.user_id,
                        etEmail.text.toString(),
                        dataUser.user_urls_policy!!,
                        dataUser.user_urls_signature!!,
                        dataUser.key_pair_id!!
                    )

                }

            }
            R.id.tvBack -> {

                // The transition is overridden after onBackPressed so the pop uses the slide-left
                // animations.
                this.activity!!.onBackPressed()
                this.activity!!.overridePendingTransition(
                    R.anim.slide_left_in,
                    R.anim.slide_out_right
                )
            }
            R.id.tvSkip -> {
                val i = Intent(this.activity, HomeActivity::class.java)
                // CLEAR_TASK together with NEW_TASK leaves HomeActivity as the only activity in
                // the task, so Back cannot return to the login screens.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity?.finish()
                startActivity(i)
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Hides the dialog in case a request was still running when the fragment was destroyed.
        loadingDialog?.setLoading(false)

    }


}
