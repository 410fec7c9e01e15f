/*
 * Lists RedCode entries by label, and tapping a row copies that entry's value to the clipboard,
 * then opens a dimmed dialog that names the label. Binding, counting and clicks all read the same
 * list passed in at construction, by position. The dialog is built from the adapter's context, not
 * from the row's view.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.store.RedCode
import kotlinx.android.synthetic.main.item_code.view.*

class CodeListAdapter(val context: Context, val redemption_code: ArrayList<RedCode>) : RecyclerView.Adapter<CodeListAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the label is put on screen; the value stays hidden until the row is tapped and
        // copied.
        holder.bind(redemption_code[position])
    }

    override fun getItemCount(): Int {
        // The count is the list size, so an empty list shows no rows.
        return getCounts()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_code, parent, false)

        return ViewHolder(view)

    }

    private fun getCounts(): Int {


            return redemption_code.size


    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(value: RedCode) {

            itemView.tvName.text = value.label


        }

        /**
         * The listener is set once per holder, and it reads adapterPosition at tap time, so a
         * recycled holder copies the entry it shows now.
         */
        init {
            // Copies the tapped code to the clipboard and tells the user where to paste it
            itemView.rlMain.setOnClickListener {


                val clipboard: ClipboardManager =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard text is the value in its string form; "Redemption Code" is only
                // the clip's description.
                val clip = ClipData.newPlainText("Redemption Code", "${redemption_code.get(adapterPosition).value}")
                clipboard.setPrimaryClip(clip)

                // The label appears twice, so a label "Promo" gives "Promo copied to clipboard!
                // Now paste it in the Promo text field".
                errorDilog("COPIED!", redemption_code[adapterPosition].label + " copied to clipboard! Now paste it in the " + redemption_code.get(adapterPosition).label + " text field")


            }


        }
    }

    // Fills the title and message views of dialog_error, and the cancel view dismisses the dialog.
    // Any exception while building or showing it is caught and printed, not passed to the click
    // handler.
    fun errorDilog(title: String, value: String) {
        try {
            val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_error)
            // A dim amount of 0.6 only takes effect together with FLAG_DIM_BEHIND, which is added
            // on the next line.
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvCancel = dialog.findViewById(R.id.tvCancel) as TextView
            val tvTitle1 = dialog.findViewById(R.id.tvTitle1) as TextView
            val tvTitle = dialog.findViewById(R.id.tvTitle) as TextView
            tvTitle.text = title
            tvTitle1.text = value
            tvCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        } catch (e: Exception) {

            e.printStackTrace()
        }


    }


}
