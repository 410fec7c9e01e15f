/*
 * Shows a list of quizzes as cards, each with a time label, the prize pool and title, and a banner
 * image or a placeholder colour. Tapping a card's image container passes the quiz id and its date
 * fields to an OpenFragment callback. If the card's time text equals the app's now string, the
 * quiz is first marked as a live game in the shared list, so the flag passed is true.
 */
package com.Galvovik.ui.homeActivity.fragment.homeFragment

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_home.view.*

class HomeAdapter(val context: Context, val openFragment: OpenFragment, val quizList: ArrayList<QuizItem>) : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: HomeAdapter.ViewHolder, index: Int) {
        holder?.bind(quizList.get(index))
    }

    override fun getItemCount(): Int {
        return quizList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAdapter.ViewHolder {

        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)
    }


    // Inner so the holder can read the adapter's context, list and callback when clicked.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.cvImage.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // Live status is read from the shown text, so it depends on bind having put a
                // completed value that matches the now string.
                R.id.cvImage -> if (itemView.tvTime.text.toString() == context.getString(R.string.now)) {
                    // The flag is written back into the list item, so it stays true for later
                    // clicks on the same quiz.
                    quizList[adapterPosition].liveGame = true
                    openFragment.openFragment(quizList[adapterPosition].quiz_id, false, quizList[adapterPosition].dateBeforeAfter, quizList[adapterPosition].dateCompleted, quizList[adapterPosition].liveGame, false)
                } else {
                    openFragment.openFragment(quizList[adapterPosition].quiz_id, false, quizList[adapterPosition].dateBeforeAfter, quizList[adapterPosition].dateCompleted, quizList[adapterPosition].liveGame, false)
                }

            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(quizItem: QuizItem): Any = itemView.run {
            tvTime.text = quizItem.completed
            if (quizItem.prize_pool != null) {
                // For example, a prize_pool of 50 shows $50 with the title on the next line.
                tvPrice.text = "$" + quizItem.prize_pool.toString() + "\n" + quizItem.title
            } else {
                tvPrice.text = ""
            }
            // Returns after starting the banner load, so the placeholder below is used only when
            // the banner is null or empty.
            if (quizItem.banner_image != null && quizItem.banner_image!!.isNotEmpty()) {
                return Glide.with(this).load(quizItem.banner_image!!).into(ivImage)
            }
            // No banner: show the placeholder colour instead
            try {
                Glide.with(this).load(R.color.shadow_image).into(ivImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
