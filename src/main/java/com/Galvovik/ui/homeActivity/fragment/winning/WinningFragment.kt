/*
 * Shows the signed-in user's winnings, lifetime total and avatar from the profile in preferences,
 * and runs a withdrawal flow. It also opens the store screen and the side menu. The fragment talks
 * to WinningPresenter, which answers through the WinningContract.View callbacks here: Terms set
 * the cashout minimums and success message, and a payout lowers the saved balance. `dataUser` is
 * shared by every method. It is reread from preferences on view creation and in setData, so values
 * set only in memory can be replaced by the stored copy. Balances are handled in cents, while the
 * minimum cashout is kept in dollars.
 */
package com.Galvovik.ui.homeActivity.fragment.winning

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.PayoutDetails
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.base.BaseView
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.homeActivity.fragment.store.StoreFragment
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat

import okhttp3.ResponseBody

class WinningFragment : Fragment(), WinningContract.View {
    /**
     * Built in onViewCreated, so it stays null until then; every use is null-safe.
     */
    private var loadingDialog: LoadingDialog? = null
    private val presenter = WinningPresenter()

    /**
     * Working copy of the stored profile. Balance fields are in cents, and
     * winnings_minimum_cashout_amount is in dollars.
     */
    private var dataUser = UserDetails()
    /**
     * Cashout message from the last Terms response, shown in the success dialog after a payout.
     */
    private var messages = ""

    /**
     * Rereads the profile from preferences and redraws it; the flag is not used.
     */
    override fun loginSuccess(success: Boolean) {
        setData()
    }

    /**
     * Shows the stored cashout message as a success dialog and subtracts the paid amount from the
     * in-memory balance. It then redraws the balance in dollars and saves the profile back to
     * preferences, so that setData and later screens show the lowered figure.
     */
    override fun loginSuccesss(success: PayoutDetails?) {
        errorDilog("$messages", 1)
        dataUser.winnings_balance = dataUser.winnings_balance!! - success!!.amount!!
        val decim = DecimalFormat("0.00")
        view!!.findViewById<TextView>(R.id.tvBalance).text = "$" + decim.format(dataUser.winnings_balance!! / 100)
        PrefsManager.get().save("PREF_PROFILE", dataUser)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wining, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // The cast assumes a profile was saved earlier; if it wasn't, this line throws.
        dataUser =
            PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java) as UserDetails
        loadingDialog = LoadingDialog(view.context)
        init()

    }

    /**
     * Stores the cashout message and turns the minimum from cents into dollars on dataUser. It
     * then fills the two minimum labels, hiding a label when its value cannot be formatted.
     */
    override fun loginSuccess(success: Terms) {
        messages = success.winnings_cashout_message!!
        if (success.winnings_minimum_cashout_amount != null) {
            var decim = DecimalFormat("0.00")
            try {
                // Rounds to two places by formatting and parsing back: 2500 becomes "25.00" and
                // then 25.0. In locales with a comma decimal separator the text does not parse,
                // and the catch falls back to plain division.
                dataUser.winnings_minimum_cashout_amount = decim.format(
                    success.winnings_minimum_cashout_amount!! / 100
                ).toDouble()
            } catch (ex: Exception) {
                try {
                    dataUser.winnings_minimum_cashout_amount =
                        (success.winnings_minimum_cashout_amount!! / 100).toDouble()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                ex.printStackTrace()
            }

        }
        val decim = DecimalFormat("0.00")
        try {
            // If the minimum is still null, formatting it throws, and the catch hides the label.
            view!!.findViewById<TextView>(R.id.tvMinimum).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvMinimum).text =
                "$" + decim.format(dataUser.winnings_minimum_cashout_amount) +
                        " " + getString(R.string.min_cash)
        } catch (ex: Exception) {
            ex.printStackTrace()
            view!!.findViewById<TextView>(R.id.tvMinimum).visibility = View.GONE
        }

        try {
            view!!.findViewById<TextView>(R.id.tvMinimum1).visibility = View.VISIBLE
            // When the affiliate minimum is missing or zero, the label stays visible with the text
            // it already had.
            if (success.affiliate_minimum_cashout_amount != null && success.affiliate_minimum_cashout_amount!! > 0) {
                view!!.findViewById<TextView>(R.id.tvMinimum1).text =
                    "$" + decim.format(success.affiliate_minimum_cashout_amount!! / 100) +
                            " " + getString(R.string.min_cash)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            view!!.findViewById<TextView>(R.id.tvMinimum1).visibility = View.GONE
        }
    }

    /**
     * Draws the profile, wires the click handlers and starts the presenter requests. It needs the
     * fragment's view, so it is only called from onViewCreated.
     */
    private fun init() {
        Appsee.start()
        setData()

        view!!.findViewById<RelativeLayout>(R.id.rlPlay).setOnClickListener {
            try {
                // The balance is in cents and the minimum is in dollars, hence the *100. With a
                // balance of 2600 and a minimum of 25.0, 2600 >= 2500 opens the popup. If either
                // value is null, the !! throws and the catch opens the popup anyway. The submit
                // handler then reports the missing value.
                if (dataUser.winnings_balance!! >= dataUser.winnings_minimum_cashout_amount!!*100){
                    alertPopup()
                }else{
                    val decim = DecimalFormat("0.00")
                    errorDilog("Sorry, but you must have a balance of at least $" + decim.format(dataUser.winnings_minimum_cashout_amount) +" to withdraw your winnings." , 0)

                }

            }catch (e : Exception){
                alertPopup()
                e.printStackTrace()
            }

        }
        view!!.findViewById<RelativeLayout>(R.id.rlAmazon).setOnClickListener {
            // The store screen is added over main_fragment rather than replacing it, and it goes
            // on the back stack so Back returns here.
            val storeFragment: android.support.v4.app.Fragment = StoreFragment()
            val bundle = Bundle()
            storeFragment.setArguments(bundle)
            activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                ?.add(R.id.main_fragment, storeFragment)?.addToBackStack(activity?.localClassName)
                ?.commit()
        }

        presenter.getData()

        view!!.findViewById<RelativeLayout>(R.id.rlMenu).setOnClickListener {
            HomeActivity.showHideMenu.showHideMenu(true)
        }
        // Headers for the presenter's user request, taken from the stored profile. A missing field
        // throws here.
        val hashMap = java.util.HashMap<String, String>()
        hashMap["Policy"] = dataUser.user_urls_policy!!
        hashMap["Signature"] = dataUser.user_urls_signature!!
        hashMap["Key-Pair-Id"] = dataUser.key_pair_id!!
        presenter.getUserId(hashMap,true,dataUser.user_id!!, dataUser)
    }

    /**
     * Reloads dataUser from preferences, so it shows whatever was last saved. Any failure, such as
     * a null balance, is only logged, and fields not yet set keep their earlier values.
     */
    private fun setData() {
        try {
            dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java) as UserDetails

            if (dataUser.first_name != null && dataUser.last_name != null) {
                view!!.findViewById<TextView>(R.id.tvName).text =
                    dataUser.first_name + " " + dataUser.last_name
            } else {
                view!!.findViewById<TextView>(R.id.tvName).text = dataUser.username
            }
            var decim = DecimalFormat("0.00")
            // A balance of 1234 cents shows as "$12.34".
            view!!.findViewById<TextView>(R.id.tvBalance).text =
                "$" + decim.format(dataUser.winnings_balance!! / 100)
            view!!.findViewById<TextView>(R.id.tvLifeTime).text =
                "$" + decim.format(dataUser.total_winnings!! / 100)
            // With a picture URL, Glide loads it cropped to a circle; without one, the rlUser
            // placeholder is shown instead.
            if (dataUser.picture != null && dataUser.picture!!.isNotEmpty()) {
                val picture = dataUser.picture!!
                Glide.with(this).load(picture).apply(RequestOptions.circleCropTransform())
                    .into(view!!.findViewById<ImageView>(R.id.ivUser))
                view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    /**
     * Detaching stops presenter callbacks from reaching this fragment after it is gone, and the
     * loading dialog is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Intentionally empty; only setLoading drives the progress UI.
     */
    override fun setProgress(isLoading: Boolean) {
    }

    /**
     * Error display needs a context, so nothing is shown once the fragment is detached.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.let { displayApiError(it, errorBody, statusCode) }
    }

    override fun loginFailure() {
        showSnack(
            view!!.findViewById<RelativeLayout>(R.id.rlPlay),
            getString(R.string.error_api_failure)
        )
    }

    /**
     * Opens the withdrawal dialog. Submit checks the input in order and then either sends a payout
     * request in cents or shows an error dialog. Any setup failure is logged and no dialog
     * appears.
     */
    private fun alertPopup() {
        try {
            val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_winning)
            val window = dialog.window!!
            window.attributes.dimAmount = 0.6f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val tvDollars = dialog.findViewById<TextView>(R.id.tvDollars)
            val etAmount = dialog.findViewById<EditText>(R.id.etAmount)
            val etEmail = dialog.findViewById<EditText>(R.id.etEmail)

            // Prefills the profile email when it is non-blank. Otherwise the field starts empty.
            if (dataUser.email!=null && dataUser.email!!.trim().isNotEmpty()){
                etEmail.setText(dataUser.email)
            }
            tvDollars.text = "$"

            tvSubmit.setOnClickListener {
                hideKeyboard(tvSubmit)
                // Each check shows only the first problem found, and a valid email is required
                // before the amount is compared with the limits. An amount that is not a number,
                // such as ".", counts as none.
                if (etAmount.text.toString().toDoubleOrNull() == null) {
                    showSnack(tvSubmit, getString(R.string.login_error_amount))
                }else if (etEmail.text.toString().trim().isEmpty()) {
                    showSnack(tvSubmit, getString(R.string.login_error_email))
                }else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches()) {
                    showSnack(tvSubmit, getString(R.string.please_enter_your_email_addr))
                }else if (dataUser.winnings_balance == null || dataUser.winnings_minimum_cashout_amount == null) {
                    // The balance or the minimum has not loaded, so nothing can be checked or sent.
                    showSnack(tvSubmit, getString(R.string.error_api_failure))
                }
                else if (dataUser.winnings_balance!!>= dataUser.winnings_minimum_cashout_amount!!*100 && etAmount.text.toString().toDouble() >= dataUser.winnings_minimum_cashout_amount!!){
                    if (etAmount.text.toString().toDouble() <= dataUser.winnings_balance!!/100) {
                        val bodyData = LoginPojoData()

                        // The entered email replaces the profile email in memory only; it is saved
                        // to preferences when a payout succeeds.
                        dataUser.email = etEmail.text.toString()
                        bodyData.paypal_email = dataUser.email

                        // amount is sent in cents
                        if (etAmount.text.toString().contains(".")){
                            val parts = etAmount.text.toString().split(".")

                            // The amount becomes cents. "12.5" gives 12*100 + 50 = 1250, "12.05"
                            // gives 1205, and "12." gives an empty fraction padded to "00", so
                            // 1200. Digits past the cents are dropped: "12.345" gives 1234.
                            bodyData.amount = parts[0].toInt() * 100 + parts[1].padEnd(2, '0').take(2).toInt()
                        }else{
                            // A whole-dollar amount such as "30" becomes 3000 cents.
                            bodyData.amount = etAmount.text.toString().toInt() * 100
                        }

                        val hashMap = java.util.HashMap<String, String>()
                        hashMap["Policy"] = dataUser.user_urls_policy!!
                        hashMap["Signature"] = dataUser.user_urls_signature!!
                        hashMap["Key-Pair-Id"] = dataUser.key_pair_id!!
                        // The last two arguments repeat the email and the amount in cents already
                        // placed in bodyData.
                        presenter.performSubmit(hashMap,dataUser.user_id,bodyData,dataUser.email!!, bodyData.amount!!)
                    } else {
                        val decim = DecimalFormat("0.00")
                        errorDilog("Your withdrawal amount needs to be between $" + decim.format(dataUser.winnings_minimum_cashout_amount!!) +" and $" + decim.format(dataUser.winnings_balance!!/100) , 0)
                    }
                    // The popup closes whether the request was sent or the range error was shown.
                    dialog.dismiss()
                }
                else{
                    val decim = DecimalFormat("0.00")
                    // With balance enough, it is the amount that is under the minimum.
                    if (dataUser.winnings_balance!! >= dataUser.winnings_minimum_cashout_amount!!*100) {
                        errorDilog("Your withdrawal amount needs to be between $" + decim.format(dataUser.winnings_minimum_cashout_amount!!) +" and $" + decim.format(dataUser.winnings_balance!!/100) , 0)
                    } else {
                        errorDilog("Sorry, but you must have a balance of at least $" + decim.format(dataUser.winnings_minimum_cashout_amount!!) +" to withdraw your winnings." , 0)
                    }
                    dialog.dismiss()
                }
            }

            tvCancel.setOnClickListener {
                hideKeyboard(tvSubmit)
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows a dimmed dialog with the message. Mode 1 sets the second title to "Successful"; any
     * other mode keeps the layout's own title. Setup failures are only logged.
     */
    private fun errorDilog(message: String,mode : Int) {
        try {
            val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_error)
            val window = dialog.window!!
            window.attributes.dimAmount = 0.6f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val tvTitle2 = dialog.findViewById<TextView>(R.id.tvTitle2)
            if (mode == 1){
                tvTitle2.text = "Successful"
            }
            tvTitle1.text = message
            tvCancel.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
