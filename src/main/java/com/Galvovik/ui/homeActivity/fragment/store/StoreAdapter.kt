/*
 * Shows Store rows, each with a logo loaded by Glide and a name. A tap on the shop label, the
 * image view or the name hands that row's Store to OpenWebView.openFragment. The holder is itself
 * the click listener for all three views and routes taps by view id.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.Galvovik.R
import com.Galvovik.models.app.store.Store
import com.Galvovik.ui.homeActivity.interfaces.OpenWebView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_store.view.*

class StoreAdapter(val context: Context, val openFragment: OpenWebView, val quizList: ArrayList<Store>) : RecyclerView.Adapter<StoreAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(quizList[position])
    }

    override fun getItemCount(): Int {
        return quizList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.item_store, parent, false)
        return ViewHolder(view)

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {


        fun bind(quizItem: Store) {

            // Without a logo, the image of the store this row showed before is cleared.
            if (quizItem.logo != null && quizItem.logo!!.isNotEmpty())
                // Glide.with(itemView) ties the request to the view's lifecycle, and clear also
                // cancels any load still pending for the recycled image.
                Glide.with(itemView)
                        .load(quizItem.logo!!)
                        .into(itemView.ivImage)
            else
                Glide.with(itemView).clear(itemView.ivImage)

            // Joining with an empty string turns a null name into the text "null" rather than
            // failing.
            itemView.tvName.text = "" + quizItem.name

        }

        /**
         * The three listeners are registered once when the holder is created, not again on each
         * bind.
         */
        init {
            itemView.tvShop.setOnClickListener(this)
            itemView.ivConstrat.setOnClickListener(this)
            itemView.tvName.setOnClickListener(this)
        }

        /**
         * All three ids lead to the same call with the Store at the current adapterPosition. A
         * null view or any other id does nothing.
         */
        override fun onClick(v: View?) {

            when (v?.id) {
                R.id.tvName -> {
                    openFragment.openFragment(quizList[adapterPosition])

                }
                R.id.ivConstrat -> {
                    openFragment.openFragment(quizList[adapterPosition])
                }
                R.id.tvShop -> {
                    openFragment.openFragment(quizList[adapterPosition])

                }

            }
        }


    }


}
