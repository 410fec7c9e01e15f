/*
 * Binds a list of friend entries into RecyclerView rows, each showing a name and either a loaded
 * profile image or a placeholder layout. The adapter reads the list it was given directly, so the
 * item count and the bound items follow whatever that list holds. onCreateViewHolder inflates
 * item_add_friend rows, and onBindViewHolder hands each entry to the holder's bind, which fills
 * the row.
 */
package com.Galvovik.ui.homeActivity.fragment.friend

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.friend.FriendItem
import com.bumptech.glide.Glide

class AddFriendAdapter(
    val context: Context,
    val listArray: ArrayList<FriendItem>
) : RecyclerView.Adapter<AddFriendAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(listArray[position])
    }

    override fun getItemCount(): Int {
        return listArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_add_friend, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.rlUserAdd -> {
                }
            }

        }

        /**
         * The name is first_name and last_name joined by a space when first_name is not null,
         * otherwise username. Any exception in this step falls back to username.
         */
        fun bind(quizItem: FriendItem) {
            try {
                if (!quizItem.first_name.equals(null))
                    itemView.findViewById<TextView>(R.id.tvName).text =
                        quizItem.first_name + " " + quizItem.last_name
                else
                    itemView.findViewById<TextView>(R.id.tvName).text =
                        quizItem.username
            } catch (e: Exception) {
                e.printStackTrace()
                itemView.findViewById<TextView>(R.id.tvName).text = quizItem.username
            }

            // A non-null, non-empty image URL is loaded into ivUser with Glide and rlUser is
            // hidden. A null or empty URL shows rlUser instead. Both views are set on every bind
            // because rows are recycled.
            if (quizItem.image != null) {
                if (quizItem.image!!.isNotEmpty()) {
                    Glide.with(itemView)
                        .load(quizItem.image!!)
                        .into(itemView.findViewById<ImageView>(R.id.ivUser))

                    itemView.findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
                }
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
            }

            // ivEmpty shows only on the last row; with 5 items that is adapterPosition 4. It is
            // set to GONE otherwise so a recycled row does not keep it.
            if (adapterPosition == listArray.size - 1)
                itemView.findViewById<ImageView>(R.id.ivEmpty).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.ivEmpty).visibility = View.GONE


        }
    }
}
