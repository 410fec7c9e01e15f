/*
 * Drives a prize-wheel screen. On view creation it reads the stored profile and a SpecsList parsed
 * from the "wheel_space" argument, then sends two presenter requests with header values taken from
 * the profile. The fragment is the presenter's view: loginSuccessWheel fills the wheel and picks
 * the target index, and loginSuccess(Terms) stores referral text. Submit spins the wheel to that
 * index, and when the spin ends, setSpinner rewrites the labels. Later taps on Submit open
 * HomeActivity and clear the task. If the wheel data has not arrived before Submit, the spin
 * targets index 0.
 */
package com.Galvovik.ui.login.referalCode

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.SpecsList
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.login.forgotPassword.ForgotContract
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getOBJFromJSON
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee
import com.briberen.ui.login.forgotPassword.ForgotPresenter

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import rubikstudio.library.LuckyWheelView
import rubikstudio.library.model.LuckyItem

class WheelFragment : Fragment(), ForgotContract.View, View.OnClickListener {
    /**
     * Target segment for the spin. It keeps 0 until a label in loginSuccessWheel matches
     * wheel_space's label.
     */
    private var selected = 0
    private var loadingDialog: LoadingDialog? = null
    /**
     * Items are only appended here and never cleared, so each loginSuccessWheel call adds to the
     * existing list.
     */
    private var data: MutableList<LuckyItem> = ArrayList()
    private var dataUser = UserDetails()
    private val presenter = ForgotPresenter()
    /**
     * Replaced in init by the parsed argument. Its label chooses the target segment and fills the
     * "You won" text.
     */
    private var wheel_space: SpecsList? = SpecsList()
    /**
     * Set by loginSuccess(Terms) and read only in setSpinner. It shows nothing unless Terms
     * arrived before the spin ended.
     */
    private var tvRefferrValue: String? = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        return inflater.inflate(R.layout.activity_wheel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.loadingDialog = LoadingDialog(view.context)
        init()
    }

    /**
     * Runs from onViewCreated, so view is non-null for setListener and the findViewById calls
     * below. The presenter is attached before either request is sent.
     */
    private fun init() {
        Appsee.start()
        // Throws if no profile is stored under PREF_PROFILE.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        wheel_space = getOBJFromJSON(activity!!, arguments!!.getString("wheel_space"), SpecsList::class.java)!!
        presenter.attachView(this)
        setListener()
        // Each of the three profile fields is forced with !!, so a null one throws before any
        // request is sent.
        val mapForHeader = HashMap<String, String>()
        mapForHeader["Policy"] = dataUser.user_urls_policy!!
        mapForHeader["Signature"] = dataUser.user_urls_signature!!
        mapForHeader["Key-Pair-Id"] = dataUser.key_pair_id!!

        presenter.getWheelData(mapForHeader, true)

        presenter.getData()

        // Runs when the spin stops. setSpinner then changes tvGalvovik's text, so the next Submit
        // no longer spins.
        val luckyWheelView = view!!.findViewById<LuckyWheelView>(R.id.luckyWheel)
        luckyWheelView.setLuckyRoundItemSelectedListener(object : LuckyWheelView.LuckyRoundItemSelectedListener {
            override fun LuckyRoundItemSelected(index: Int) {
                setSpinner()
            }
        })
    }


    /**
     * After this, tvGalvovik no longer matches spin_to_win, which switches onClick's Submit branch
     * to navigation. tvReferr is shown only when tvRefferrValue is non-empty. Otherwise it is
     * GONE, and it is also GONE if anything here throws.
     */
    private fun setSpinner() {
        view!!.findViewById<TextView>(R.id.tvGalvovik).text = "You won ${wheel_space!!.label}!!"
        view!!.findViewById<TextView>(R.id.tvSubmit).text = "Let's Play!!!"
        view!!.findViewById<TextView>(R.id.textss).visibility = View.INVISIBLE
        try {
            if (!tvRefferrValue.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tvReferr).text = "" +
                        tvRefferrValue
                view!!.findViewById<TextView>(R.id.tvReferr).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tvReferr).visibility = View.GONE
            }
        } catch (e: Exception) {
            view!!.findViewById<TextView>(R.id.tvReferr).visibility = View.GONE
            e.printStackTrace()
        }
    }

    private fun setListener() {
        view!!.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this@WheelFragment)
        view!!.findViewById<TextView>(R.id.tvBack).setOnClickListener(this@WheelFragment)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // While tvGalvovik still reads spin_to_win, Submit spins to the selected index. After
            // setSpinner it opens HomeActivity instead.
            R.id.tvSubmit -> if (view!!.findViewById<TextView>(R.id.tvGalvovik).text
                            .toString() == resources.getString(R.string.spin_to_win))
                view!!.findViewById<LuckyWheelView>(R.id.luckyWheel).startLuckyWheelWithTargetIndex(selected)
            else {
                val intent = Intent(activity, HomeActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from
                // HomeActivity cannot return to this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity?.finish()
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in,
                        R.anim.slide_out)
            }
            R.id.tvBack -> {
                activity!!.onBackPressed()
                activity!!.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_out_right)
            }
        }
    }

    /**
     * Detaches the fragment from the presenter and turns off any loading dialog that is still
     * showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        if (loadingDialog != null) loadingDialog!!.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        if (loadingDialog != null) loadingDialog!!.setLoading(isLoading)
    }

    /**
     * Ignores both arguments and does the same HomeActivity navigation as the post-spin Submit.
     */
    override fun loginSuccess(success: Boolean, reason: String) {
        val intent = Intent(activity, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity?.finish()
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    override fun loginSuccesRefeeral(success: ReferrealAdded?) {
    }

    override fun loginSucces() {

    }

    /**
     * Leaves error display to the shared context extension, using the raw body and the status
     * code.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        view!!.findViewById<TextView>(R.id.tvSubmit).showSnack(getString(R.string.error_api_failure))
    }

    /**
     * Builds one LuckyItem per space, with the color parsed from "#" plus the server value. For
     * labels [A, B, C] and wheel_space label B, selected becomes 1. With duplicate labels, the
     * last match wins. A color string that Color.parseColor cannot read throws.
     */
    override fun loginSuccessWheel(success: Specs) {
        for (i in 0 until success.spaces.size) {
            if (wheel_space!!.label!!.equals(success.spaces.get(i).label))
                selected = i
            val item = LuckyItem()
            item.text = success.spaces.get(i).label
            item.color = Color.parseColor("#" + success.spaces.get(i).color)
            data.add(item)
        }
        view!!.findViewById<LuckyWheelView>(R.id.luckyWheel).setData(data)
        view!!.findViewById<LuckyWheelView>(R.id.luckyWheel).setRound(5)
    }

    /**
     * Stores referral_requirements, or "" when it is null or empty, for setSpinner to show later.
     */
    override fun loginSuccess(success: Terms) {
        try {
            tvRefferrValue = if (!success.referral_requirements.isNullOrEmpty()) "" + success
                    .referral_requirements else ""
        } catch (e: Exception) {
            tvRefferrValue = ""
            e.printStackTrace()
        }
    }

}
