/*
 * Shows a leaderboard as rows with position, name, avatar, score and winnings, and a tap on
 * another player's row opens a comparison through OpenCompareFragment. The constructor stores the
 * list, the callback, the current user's id and whether the game is complete. bind reads
 * completeGame to choose between real winnings and a placeholder, and onClick reads userId to
 * ignore taps on the user's own row. Holders look entries up by adapterPosition, so the list must
 * stay in step with what the RecyclerView shows.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.ui.homeActivity.interfaces.OpenCompareFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_scoreboard.view.*

import java.text.DecimalFormat
import java.util.ArrayList

class ScoreboardAdapter(context: Context, listArray: ArrayList<LeaderBoard>,openCompareFragment: OpenCompareFragment,userId:String,completeGame:Boolean) : RecyclerView.Adapter<ScoreboardAdapter.ViewHolder>() {

    val context = context
    val listArray = listArray
    val openCompareFragment = openCompareFragment
    val userId = userId
    val completeGame = completeGame

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(listArray[position])
    }

    override fun getItemCount(): Int {
       return listArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScoreboardAdapter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_scoreboard, parent, false)
        return ViewHolder(view)
    }

    inner  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{
        override fun onClick(view: View?) {
            when(view?.id)
            {
                R.id.rvMain ->
                {
                    // Taps on the row whose user_id equals userId do nothing. For other rows,
                    // user_id, position and score must be non-null, because the !! reads throw
                    // otherwise.
                    if(listArray[adapterPosition].user_id!! != userId) {
                        val pos = listArray[adapterPosition].position!!
                        // With no picture, an empty picture string is passed. The username is
                        // used if it is non-empty, otherwise first and last name.
                        if (listArray[adapterPosition].picture == null) {
                            openCompareFragment.openFragment(if (listArray[adapterPosition].username.isNullOrEmpty()) listArray[adapterPosition].first_name + " " + listArray[adapterPosition].last_name else listArray[adapterPosition].username!!, "", pos,listArray[adapterPosition].score!!,listArray[adapterPosition].user_id!!)
                        } else {
                            if (listArray[adapterPosition].username != null && listArray[adapterPosition].username!!.isNotEmpty()) {
                                openCompareFragment.openFragment(listArray[adapterPosition].username!!, listArray[adapterPosition].picture!!, pos,listArray[adapterPosition].score!!,listArray[adapterPosition].user_id!!)
                            } else {
                                openCompareFragment.openFragment(listArray[adapterPosition].first_name!! + " " + listArray[adapterPosition].last_name, listArray[adapterPosition].picture!!, pos,listArray[adapterPosition].score!!,listArray[adapterPosition].user_id!!)
                            }
                        }
                    }
                }
            }
        }

        init {
            itemView.rvMain.setOnClickListener(this)
        }
        fun bind(quizItem: LeaderBoard)
        {
            // Only a finished game shows money: winnings is divided by 100 and printed with two
            // decimals. Before that the row reads the literal text $TBD, where the backslash only
            // escapes the dollar sign.
            if(completeGame) {
                val precision = DecimalFormat("0.00")
                itemView.tvPrice.text = "$" + precision.format(quizItem.winnings!!/100)
            }
            else
            {
                itemView.tvPrice.text = "\$TBD"
            }
            // tvRank shows the score, while the leaderboard position goes to tvIndex below with a
            // leading #, so position 3 shows as #3.
            itemView.tvRank.text = quizItem.score.toString()
            try {
                // A non-null first name is used before username, and if building the full name
                // throws, the catch still shows the username.
                if (quizItem.first_name != null) {
                    itemView.tvName.text = quizItem.first_name.toString()+" "+quizItem.last_name.toString()

                } else {
                    itemView.tvName.text = quizItem.username
                }
            }
            catch (e:Exception)
            {
                e.printStackTrace()
                itemView.tvName.text = quizItem.username
            }
            itemView.tvIndex.text = "#"+quizItem.position.toString()
            // Both visibilities are set on every bind, so a recycled row never keeps the avatar or
            // fallback view of the previous entry. A present picture is circle-cropped into ivUser
            // and rlUser is hidden.
            if(quizItem.picture!=null && quizItem.picture!!.isNotEmpty()) {
                Glide.with(itemView).load(quizItem.picture!!).apply(RequestOptions.circleCropTransform()).into(itemView.ivUser)
                itemView.ivUser.visibility = View.VISIBLE
                itemView.rlUser.visibility = View.GONE
            }
            else
            {
                itemView.ivUser.visibility = View.GONE
                itemView.rlUser.visibility = View.VISIBLE

            }

        }
    }
}
