/*
 * Binds a list of quiz items to result cards, one per position, showing prize pool, banner, time
 * text, status and title. The adapter keeps the caller's list, and its inner ViewHolders read that
 * list again on click by adapterPosition. A tap on the card image marks the item live or upcoming.
 * It then passes the quiz id, date flags and those two flags to OpenFragment.openFragment.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_result.view.*

import java.text.DecimalFormat
import java.util.ArrayList

class ResultAdapter(context: Context, openFragment: OpenFragment, quizList: ArrayList<QuizItem>) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {


    val context = context
    val openFragment = openFragment
    val quizList = quizList

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(quizList[position])
    }

    override fun getItemCount(): Int {
       return quizList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultAdapter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_result, parent, false)
        return ViewHolder(view)
    }

    inner  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{
        override fun onClick(view: View?) {
            when(view?.id)
            {
                R.id.cvImage ->
                {
                    // The choice uses the text on screen, which bind set from quizItem.completed.
                    // A match with R.string.now marks the game live, and any other text marks it
                    // upcoming, including that of a completed row.
                    if(itemView.tvTime.text.toString() == context.getString(R.string.now))
                    {
                        quizList[adapterPosition].liveGame = true
                    }
                    else
                    {
                        quizList[adapterPosition].upcomingGame = true
                    }
                    // The flags are set on the shared list item before this call, so the values
                    // passed are the ones just changed, and they stay on the item for later binds
                    // and clicks.
                    openFragment.openFragment(quizList[adapterPosition].quiz_id,false,quizList[adapterPosition].dateBeforeAfter,quizList[adapterPosition].dateCompleted,quizList[adapterPosition].liveGame,quizList[adapterPosition].upcomingGame)
                }
            }
        }
        /**
         * One listener per holder is enough because onClick looks the item up by adapterPosition
         * at tap time, not by the item bound first.
         */
        init {
            itemView.cvImage.setOnClickListener(this)
        }

        fun bind(quizItem: QuizItem)
        {
            // DecimalFormat("0.00") always shows two decimals, so a prize pool of 12.5 shows as
            // $12.50. With no pool the text is cleared, so a recycled row does not keep an old
            // value.
            if (quizItem.prize_pool != null) {
                val precision = DecimalFormat("0.00")
                itemView.tvPrice.text = "$" + precision.format(quizItem.prize_pool)
            } else {
                itemView.tvPrice.text = ""
            }

            if (quizItem.banner_image != null && quizItem.banner_image!!.isNotEmpty()) {
                Glide.with(itemView).load(quizItem.banner_image!!).into(itemView.ivImage)
            } else {
                // Clearing stops a recycled view from showing the banner of an earlier item.
                Glide.with(itemView).clear(itemView.ivImage)
            }

            itemView.tvTime.text = quizItem.completed

            // dateCompleted is checked first. Only when it is false does a completed value equal
            // to R.string.now give the live status, and everything else falls to upcoming.
            if(quizItem.dateCompleted) {
                itemView.tvStatus.text = itemView.context.getString(R.string.completeds)
                itemView.ivIcon.setImageResource(R.drawable.trophy_icon)
            }
            else if(quizItem.completed.toString() == itemView.context.getString(R.string.now))
            {
                itemView.tvStatus.text = itemView.context.getString(R.string.live)

                itemView.ivIcon.setImageResource(R.drawable.tv_icon)
            }
            else
            {
                itemView.ivIcon.setImageResource(R.drawable.upcoming_icon)
                itemView.tvStatus.text = itemView.context.getString(R.string.upcomings)
            }
            itemView.tvName.text = quizItem.title.toString()
        }
    }
}
