/*
 * Shows a store's affiliate page inside a WebView and lets the user turn Galvovik Cash into a
 * redemption code at checkout. onViewCreated creates the loading dialog and calls init. init reads
 * the profile from PrefsManager and the store from the "store" argument, wires the WebView client
 * and buttons, loads the page and shows the instruction popup. Each finished page URL is kept in
 * loadUrls and tested against the store's checkout regex, by both WebViewClientImpl and the redeem
 * button, to open the amount dialog. That dialog validates an amount in cents and hands it to
 * StorePresenter, whose results come back through the StoreContract.View callbacks, which show
 * errors or copy the returned code to the clipboard.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.Galvovik.R
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.store.RedemeCode
import com.Galvovik.models.app.store.Store
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getOBJFromJSON
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.requireView
import com.appsee.Appsee
import com.facebook.FacebookSdk

import java.text.DecimalFormat
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_store.view.*

import okhttp3.ResponseBody

/**
 * Implements StoreContract.View so StorePresenter can report loading state, errors and the
 * redemption result back here; the presenter is attached in init and detached in onDestroy.
 */
class WebViewFragment : Fragment(), StoreContract.View {
    /**
     * Created in onViewCreated with the view's context and null before that, so setLoading and
     * onDestroy check it before use.
     */
    private var loadingDialog: LoadingDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    /**
     * Replaced in init by the store decoded from the fragment's "store" argument; the default
     * instance only lives until then.
     */
    private var store = Store()
    private val presenter = StorePresenter()
    /**
     * Replaced in init by the profile saved under PREF_PROFILE; its balance and URL credentials
     * feed the amount dialog.
     */
    private var dataUser = UserDetails()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        // init runs here and not in onCreateView because it reaches the inflated views through
        // requireView().
        init()
        Appsee.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        // The loading overlay is shown before the first page load, and onPageFinished hides it.
        requireView().rlLoad.visibility = View.VISIBLE

        // Both lookups end in !!, so a missing saved profile or a missing or undecodable "store"
        // argument throws here and the screen cannot start.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        store = activity!!.getOBJFromJSON(arguments!!.getString("store"), Store::class.java)!!
        // Attached before any load, so presenter callbacks have a view to reach.
        presenter.attachView(this)
        requireView().webView.settings.javaScriptEnabled = true
        // Keeps navigation inside this WebView and lets each finished URL be recorded for the
        // checkout check.
        requireView().webView.webViewClient = WebViewClientImpl()

        requireView().tvBack.setOnClickListener { activity!!.onBackPressed() }
        // Manual redeem: loadUrls holds the last finished URL, and matches() requires the regex to
        // cover that whole URL, not just part of it.
        requireView().ivRedeme.setOnClickListener {
            if (Pattern.compile(store.checkout_url_regex).matcher(loadUrls).matches()) {

                // allow_variable picks the mode: true asks for a typed amount (showPicker false),
                // false asks for the fixed-amount spinner (showPicker true); a null value throws.
                if (store.allow_variable!!) {
                    showPricePopup(false)
                } else {
                    showPricePopup(true)
                }
            } else {
                // With popupError set, the store's own waiting text replaces the default message.
                if (store.popupError) {
                    errorDilog("Hold Up!", store.instructions_waiting_checkout)
                } else {
                    errorDilog("Hold Up!", "To redeem your Galvovik Cash you must be in the checkout page")
                }
            }

        }

        // The "target" store opens its affiliate terms link under a Gift Card title; every other
        // key opens affiliate_link.
        if (store.key.equals("target")) {
            requireView().webView.loadUrl("" + store.affiliate_terms_link)
            requireView().tvTitle.text = store.name + " Gift Card"
        } else {
            requireView().webView.loadUrl("" + store.affiliate_link)
            requireView().tvTitle.text = store.name
        }
        // The instruction popup appears on every start, in the mode chosen by popupError.
        showPopup(store.popupError)

    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter attached in init and hides any loading dialog still showing.
        presenter.detachView()
        if (loadingDialog != null) loadingDialog!!.setLoading(false)
    }


    @SuppressLint("SetTextI18n")
    private fun showPopup(popupError: Boolean) {
        // Any failure while building the dialog, such as a null context, is caught and only
        // printed.
        try {
            // ivRed stays visible while this popup is open and is hidden again when it is
            // dismissed.
            requireView().ivRed.visibility = View.VISIBLE
            val dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_enter_price)
            // Not cancelable, so the tvLogin button is the only way to close it.
            dialog.setCancelable(false)
            val window = dialog.window!!
            window.attributes.dimAmount = 0.6f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvLogin = dialog.findViewById<TextView>(R.id.tvLogin)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)

            // popupError mode shows the unused-code instructions and, when the store has
            // redemption codes, lists them in a two-column grid on the page; the other mode hides
            // the grid and shows the payment instructions.
            if (popupError) {
                tvTitle.text = "Hold Up"
                tvTitle1.text = store.instructions_unused
                if (store.redemption_code.size > 0) {
                    requireView().recyclerView.visibility = View.VISIBLE
                    requireView().recyclerView.layoutManager = GridLayoutManager(FacebookSdk.getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false)
                    requireView().recyclerView.adapter = CodeListAdapter(context!!, store.redemption_code)
                } else {
                    requireView().recyclerView.visibility = View.GONE
                }
            } else {
                requireView().recyclerView.visibility = View.GONE
                tvTitle.text = "How to Pay"
                tvTitle1.text = store.instructions_popup
            }

            tvLogin.setOnClickListener {
                requireView().ivRed.visibility = View.GONE
                dialog.dismiss()
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Index into store.fixed_amounts of the spinner's current choice, written by the listener in
     * setSpinner and read when the picker dialog is confirmed; setSpinner selects position 0 each
     * time it runs.
     */
    private var selectedPos = 0

    private fun setSpinner(spinner: Spinner) {
        hideKeyboard(requireView().tvTitle)
        val adp = ArrayList<String>()
        // Each label is a fixed amount divided by 100 after a dollar sign; list positions match
        // fixed_amounts indices, which selectedPos relies on.
        for (i in 0 until store.fixed_amounts!!.size) {
            adp.add("$" + store.fixed_amounts!![i] / 100)
        }

        val adapter = ArrayAdapter(activity as Context, R.layout.spinner_dropdown_bold_color, adp)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinner.adapter = adapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                hideKeyboard(requireView().tvTitle)
                selectedPos = position
            }
        }

    }

    // The amount dialog stays hidden while the store shows popup errors and an unused affiliate code exists
    private fun showPricePopup(showPicker: Boolean) {
        // Trace: popupError false with an unused code takes the second branch, popupError true
        // without one takes the first, and true with one matches neither.
        if (!store.hasUnusedAffiliate && store.popupError) {
            showDilogss(showPicker)
        } else if (!store.popupError || !store.hasUnusedAffiliate) {
            showDilogss(showPicker)
        }
    }

    /**
     * Builds the cash-out dialog: showPicker true shows the fixed-amount spinner, false shows a
     * text field with the minimum. The confirm button validates the amount in cents and, if it
     * passes, submits it and closes the dialog; a failed check leaves the dialog open under an
     * error dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun showDilogss(showPicker: Boolean) {
        try {
            val dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_welcome)
            val window = dialog.window!!
            window.attributes.dimAmount = 0.6f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvLogin = dialog.findViewById<TextView>(R.id.tvLogin)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val etAmount = dialog.findViewById<EditText>(R.id.etAmount)
            val tvMinimum = dialog.findViewById<TextView>(R.id.tvMinimum)
            val tvCurrentBal = dialog.findViewById<TextView>(R.id.tvCurrentBal)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val spinner = dialog.findViewById<Spinner>(R.id.spinner)
            val rlSpinner = dialog.findViewById<RelativeLayout>(R.id.rlSpinner)
            // The balance is kept in cents and shown in dollars with two decimals through
            // precision.
            tvCurrentBal.text = "$" + precision.format(dataUser.winnings_balance!! / 100)
            if (showPicker) {
                tvTitle1.text = "Select a Galvovik Cash withdrawal amount"
                tvMinimum.visibility = View.GONE
                etAmount.visibility = View.GONE
                rlSpinner.visibility = View.VISIBLE
                // setSpinner fills the spinner and keeps selectedPos in step with it.
                setSpinner(spinner)
            } else {
                tvMinimum.text = "$" + precision.format(store.variable_min_amount!! / 100) + " Minimum Cashout"
                tvMinimum.visibility = View.VISIBLE
                etAmount.visibility = View.VISIBLE
                rlSpinner.visibility = View.GONE
                tvTitle1.text = "Enter desired discount amount below."
            }

            tvCancel.setOnClickListener { dialog.dismiss() }
            tvLogin.setOnClickListener {
                hideKeyboard(tvLogin)
                try {
                    // The user's stored policy, signature and key pair id go with every submission
                    // as one map.
                    val hashMap = HashMap<String, String>()
                    hashMap["Policy"] = dataUser.user_urls_policy!!
                    hashMap["Signature"] = dataUser.user_urls_signature!!
                    hashMap["Key-Pair-Id"] = dataUser.key_pair_id!!
                    if (showPicker) {
                        // Picker path: the fixed amount is already in cents and is compared as is;
                        // the range check runs before the balance check, the reverse of the typed
                        // path.
                        amountSend = "" + store.fixed_amounts!![selectedPos]

                        amountSend = amountSend.replace("$", "")
                        if (amountSend.toDouble() < store.variable_min_amount!!
                                || amountSend.toDouble() > store.variable_max_amount!!) {
                            errorDilog("Error", "Please select an amount between $"
                                    + precision.format(store.variable_min_amount!! / 100) + " and " + "$"
                                    + "" + precision.format(dataUser.winnings_balance!! / 100))
                        } else if (amountSend.toDouble() > dataUser.winnings_balance!!) {
                            errorDilog("Error", "Please select an amount less than your balance")
                        } else {
                            // Math.round gives a whole number, and the string round-trip turns it
                            // into the Int passed to performSubmit.
                            val intAmount = "" + Math.round(amountSend.toDouble())
                            presenter.performSubmit(hashMap, dataUser.user_id, store.affiliate_id!!, intAmount.toInt())
                            dialog.dismiss()
                        }
                    } else {
                        // Typed path: dollars become cents, so "12.50" or "$12.50" gives 12.5 *
                        // 100 = 1250.0, while text that is not a number counts as 0.0; the empty
                        // check on the raw text comes after this conversion.
                        amountSend = "" + etAmount.text.toString() + ""

                        amountSend = amountSend.replace("$", "")
                        amountSend = "" + (amountSend.toDoubleOrNull() ?: 0.0) * 100
                        if (etAmount.text.trim().isEmpty()) {
                            errorDilog("Error", "" + getString(R.string.err_amount_empty))
                        } else if (amountSend.toDouble() > dataUser.winnings_balance!!) {
                            errorDilog("Error", "Please select an amount less than your balance")
                        } else if (amountSend.toDouble() < store.variable_min_amount!!
                                || amountSend.toDouble() > store.variable_max_amount!!) {
                            errorDilog("Error", "Please select an amount between $"
                                    + precision.format(store.variable_min_amount!! / 100) + " and " + "$"
                                    + "" + precision.format(dataUser.winnings_balance!! / 100))
                        } else {
                            // Rounds to whole cents, so 1250.0 is submitted as 1250.
                            val intAmount = "" + Math.round(amountSend.toDouble())
                            presenter.performSubmit(hashMap, dataUser.user_id, store.affiliate_id!!, intAmount.toInt())
                            dialog.dismiss()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two-decimal format used for every dollar figure shown in the dialogs.
     */
    private val precision = DecimalFormat("0.00")
    /**
     * Last amount string built by the confirm button; on the typed path it holds cents, such as
     * "1250.0".
     */
    private var amountSend = ""


    /**
     * Forwards the presenter's loading state to the dialog created in onViewCreated, and does
     * nothing before that dialog exists.
     */
    override fun setLoading(isLoading: Boolean) {
        if (loadingDialog != null) loadingDialog!!.setLoading(isLoading)
    }

    /**
     * Once the fragment has no context, the error is dropped.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)

    }

    /**
     * Shown as a snackbar on the title; if the view is gone, the exception is caught and printed.
     */
    override fun loginFailure() {
        try {
            requireView().tvTitle.showSnack(getString(R.string.error_api_failure))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun errorDilog(title: String, value: String) {
        try {
            val dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_error)
            val window = dialog.window!!
            window.attributes.dimAmount = 0.6f
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val tvTitle1 = dialog.findViewById<TextView>(R.id.tvTitle1)
            val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = title
            tvTitle1.text = value
            tvCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun apiRedemError() {

        errorDilog("Something went wrong!!",
                "There was an error getting your Galvovik Cash code for the selected amount. Please try again")
    }

    /**
     * Copies the first returned redemption code to the clipboard; a null result or an empty code
     * list throws here, since nothing catches it. Deprecation is suppressed for the primaryClip
     * setter.
     */
    @Suppress("DEPRECATION")
    override fun loginSuccesss(quizList: RedemeCode?) {
        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Redemption Code", "" + quizList!!.redemption_code!![0].value)
        clipboard.primaryClip = clip
        Toast.makeText(activity as Context, "Redemption Code copied to clipboard", Toast.LENGTH_SHORT).show()

    }

    /**
     * The remaining StoreContract.View members have no use on this screen and stay empty.
     */
    override fun loginSuccess(errorBody: ResponseBody?) {}

    override fun loginSuccess(quizList: ArrayList<Store>, isSuccess: Boolean) {}
    override fun setProgress(isLoading: Boolean) {

    }

    /**
     * URL of the last page that finished loading; it is empty until the first page finishes.
     */
    private var loadUrls = ""

    /**
     * Keeps every navigation inside the WebView and drives automatic checkout detection.
     */
    inner class WebViewClientImpl : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The overlay is shown for each in-page navigation and hidden again in onPageFinished.
            requireView().rlLoad.visibility = View.VISIBLE
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            try {
                // Recorded before the checks, so the redeem button later tests the same URL.
                loadUrls = url
                super.onPageFinished(view, url)
                // Reaching a checkout URL opens the amount dialog automatically, in the same mode
                // the redeem button uses; it opens again for each checkout page that finishes
                // loading.
                if (Pattern.compile(store.checkout_url_regex).matcher(url).matches()) {

                    if (store.allow_variable!!) {
                        showPricePopup(false)
                    } else {
                        showPricePopup(true)
                    }
                }
                // Ends the overlay shown by init or shouldOverrideUrlLoading.
                requireView().rlLoad.visibility = View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
