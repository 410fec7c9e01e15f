/*
 * Shows quizzes as RecyclerView rows and opens a quiz when its image card is tapped.
 * onCreateViewHolder inflates item_home, each ViewHolder registers itself once in init as the
 * card's click listener, and bind fills the row from the item at that position. On a tap, the
 * row's displayed time text decides whether the game counts as live, and the item's id and flags
 * are then handed to openFragment.
 */
package com.Galvovik.ui.homeActivity.fragment.homeFragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.bumptech.glide.Glide

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_home.view.*

class MyGameHomeAdapter(
    val context: Context,
    val openFragment: OpenFragment,
    val quizList: ArrayList<QuizItem>
) : RecyclerView.Adapter<MyGameHomeAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(quizList[position])
    }

    override fun getItemCount(): Int = quizList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_home, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.cvImage.setOnClickListener(this)
        }

        /**
         * adapterPosition is read at click time, so the item used is the one the row shows now,
         * not the one it was created for.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.cvImage -> {
                    // The live check compares the shown time text with the "now" string, so it
                    // depends on what bind wrote into tvTime. Both branches pass the same
                    // arguments and differ only in the assignment below.
                    if (itemView.tvTime.text.toString() == context.getString(R.string.now)) {
                        // The flag is set on the list item itself, so it stays true for later taps
                        // and later binds of this item.
                        quizList[adapterPosition].liveGame = true
                        openFragment.openFragment(
                            quizList[adapterPosition].quiz_id,
                            false, quizList[adapterPosition].dateBeforeAfter,
                            quizList[adapterPosition].dateCompleted, quizList[adapterPosition].liveGame, false
                        )
                    } else {
                        openFragment.openFragment(
                            quizList[adapterPosition].quiz_id,
                            false, quizList[adapterPosition].dateBeforeAfter,
                            quizList[adapterPosition].dateCompleted, quizList[adapterPosition].liveGame, false
                        )
                    }
                }
            }
        }

        fun bind(quizItem: QuizItem) {
            itemView.apply {
                // tvTime shows the item's completed field, and that text is what onClick later
                // tests.
                tvTime.text = quizItem.completed
                // For example, prize_pool "500" and title "Quiz" give "$500" on one line and
                // "Quiz" on the next. With no prize pool the title is not shown at all, and the
                // text is cleared so a recycled row keeps no earlier value.
                if (quizItem.prize_pool != null){
                    tvPrice.text = "$" + quizItem.prize_pool + "\n" + quizItem.title
                } else {
                    tvPrice.text = ""
                }
                var url = quizItem.banner_image
                // A null or empty URL skips the Glide load and clears an image left by the row
                // this holder showed before.
                if (url != null && !url.isEmpty()) {
                    Glide.with(this).load(url).into(ivImage)
                } else {
                    Glide.with(this).clear(ivImage)
                }
            }
        }
    }
}
