/*
 * Wraps a title-less, non-cancelable dialog showing the loading layout, which setLoading shows or
 * hides.
 */
package com.Galvovik.ui.customViews

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.Galvovik.R

class LoadingDialog() {
    private lateinit var dialog : Dialog

    constructor(context: Context) : this() {
        val view: View = View.inflate(context, R.layout.layout_loading_dialog, null)
        dialog = Dialog(context, R.style.LoadingDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // The dialog is not cancelable, so only setLoading(false) closes it.
        dialog.setCancelable(false)
    }

    private fun show() {
        // The isShowing check keeps repeated setLoading(true) calls from showing it again.
        if (!dialog.isShowing ) dialog.show()
    }

    private fun dismiss() {
        // Any exception from dismissing is printed and swallowed, not rethrown.
        try {
            if (dialog.isShowing ) dialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLoading(isLoading: Boolean) {
        if(isLoading) {
            show()
        } else {
            dismiss()
        }
    }

}
