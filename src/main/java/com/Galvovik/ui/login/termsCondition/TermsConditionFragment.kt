/*
 * Shows a full-screen dialog with either the terms and conditions or the rules, chosen by the
 * boolean argument "terms". Once its view exists, the dialog attaches the presenter, sets the
 * title, shows loading and asks for the data. The presenter's callbacks then fill in the body text
 * or show an error. Dismissal is passed on to an optional listener, and onDestroy detaches the
 * presenter.
 */
package com.Galvovik.ui.login.termsCondition

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.Galvovik.R
import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.showSnack
import com.appsee.Appsee

import kotlinx.android.synthetic.main.activity_terms.view.*

import okhttp3.ResponseBody

class TermsConditionFragment : DialogFragment(), TermsConditionContract.View {

    private val presenter = TermsConditionPresenter()

    private var loadingDialog: LoadingDialog? = null

    interface EditNameDialogListener {
        fun onFinishEditDialog(inputText: Int, position: String)
    }

    /**
     * Stays null until setOnDismissListener is called; onDismiss passes the event on only after
     * the base class has handled it.
     */
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Hook to allow users of this dialog to listen to its
     * <code>onDismiss</code> events.
     */
    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Propagate <code>onDismiss</code> events to any listeners.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (onDismissListener != null) {
            onDismissListener?.onDismiss(dialog)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_terms, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The same style is used as the dialog theme and as the window animation. The context must
        // be non-null when the dialog is created.
        val dialog = Dialog(context!!, R.style.DialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before getData is called, so setLoading(true) below has a dialog to show.
        loadingDialog = LoadingDialog(view.context)
        presenter.attachView(this)
        Appsee.start()
        // The argument bundle must be present. A "terms" key that is false or missing reads as
        // false and selects the rules text.
        if (arguments!!.getBoolean("terms"))
            getView()!!.tvGalvovik.text = getString(R.string.termso)
        else
            getView()!!.tvGalvovik.text = getString(R.string.ruless)

        setLoading(true)
        presenter.getData()
        // Dismissing through the back control runs onDismiss, which also notifies any listener
        // that was set.
        getView()!!.tvBack.setOnClickListener { dialog.dismiss() }
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Hides the loading dialog in case a request is still pending when the fragment is
        // destroyed.
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess(terms: Terms) {
        // The same "terms" argument picks which field of Terms to show, so the body matches the
        // title set in onViewCreated.
        if (arguments!!.getBoolean("terms"))
            getView()!!.tvText.text = terms.app_terms_and_conditions
        else
            getView()!!.tvText.text = terms.app_rules
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        // The snackbar is anchored to tvTitle and needs the fragment's view to still exist.
        getView()!!.tvTitle.showSnack(getString(R.string.error_api_failure))
    }
}
