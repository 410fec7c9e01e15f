/*
 * Shows a friends scoreboard in a RecyclerView, one item_scoreboard row per FriendScoreboard entry
 * in quizList. bind fills each row with a price, score, display name, position and avatar. Each
 * row's rvMain view forwards taps to onClick. onClick passes the tapped entry's name, picture,
 * position, score and user id to openCompareFragment, except when the entry's user_id equals
 * userId. completeGame decides whether the price shows formatted winnings or the TBD text.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.friends

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.scoreboard.FriendScoreboard
import com.Galvovik.ui.homeActivity.interfaces.OpenCompareFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.item_scoreboard.view.*

class FriendAdapter(
    val context: Context,
    val quizList: ArrayList<FriendScoreboard>,
    val openCompareFragment: OpenCompareFragment,
    val userId: String,
    val completeGame: Boolean
) : RecyclerView.Adapter<FriendAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(quizList[position])
    }

    override fun getItemCount(): Int {
        return quizList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_scoreboard, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        init {
            // The holder is its own listener and is registered once per created holder. The entry
            // is looked up at tap time through adapterPosition, so a recycled holder acts on
            // whatever entry it currently shows.
            itemView.rvMain.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.rvMain -> {
                    // Only other users can be opened for comparison
                    if (quizList[adapterPosition].user_id!! != userId) {
                        var pos = -1
                        // pos comes from the entry's position field, not the adapter index, so it
                        // matches the number shown after "#" in bind.
                        pos = quizList[adapterPosition].position!!
                        // Without a picture the name is sent with an empty picture string. The
                        // name falls back to "first last" when the username is empty, matching
                        // bind.
                        if (quizList[adapterPosition].picture == null) {
                            openCompareFragment.openFragment(
                                if (quizList[adapterPosition].username.isNullOrEmpty()) quizList[adapterPosition].first_name + " " + quizList[adapterPosition].last_name else quizList[adapterPosition].username!!, "",
                                pos, quizList[adapterPosition].score!!, quizList[adapterPosition].user_id!!
                            )
                        } else {
                            // This branch is reached with any non-null picture, including an empty
                            // one, which is then forwarded unchanged.
                            if (quizList[adapterPosition].username != null && quizList[adapterPosition].username!!.isNotEmpty()) {
                                openCompareFragment.openFragment(
                                    quizList[adapterPosition].username!!, quizList[adapterPosition].picture!!,
                                    pos, quizList[adapterPosition].score!!, quizList[adapterPosition].user_id!!
                                )
                            } else {
                                // The name is first_name, a space, then last_name; for example
                                // "Ann" and "Lee" give "Ann Lee".
                                openCompareFragment.openFragment(
                                    quizList[adapterPosition].first_name!! + " " + quizList[adapterPosition].last_name,
                                    quizList[adapterPosition].picture!!,
                                    pos, quizList[adapterPosition].score!!, quizList[adapterPosition].user_id!!
                                )
                            }
                        }
                    }
                }
            }
        }

        fun bind(quizItem: FriendScoreboard) {
            with(itemView) {
                if (completeGame) {
                    // The pattern always prints two decimals, so a value of 12.5 shows as $12.50.
                    val df = DecimalFormat("0.00")
                    // Winnings are stored in cents
                    tvPrice.text = "$" + df.format(quizItem.winnings!! / 100)

                } else {
                    // The escaped dollar sign makes this the literal text $TBD rather than a
                    // string template.
                    tvPrice.text = "\$TBD"
                }
                // tvRank shows the score, while the leaderboard position goes to tvIndex below.
                tvRank.text = quizItem.score.toString() + ""

                // This display-name rule has to stay in step with onClick: the username when
                // non-empty, otherwise first and last name.
                if (quizItem.username!=null&&quizItem.username!!.isNotEmpty()) {
                    tvName.text = quizItem.username
                } else {
                    tvName.text = quizItem.first_name + " " + quizItem.last_name
                }

                tvIndex.text = "#" + quizItem.position

                // Exactly one of ivUser and rlUser ends up visible. The circle-cropped picture is
                // used when a non-empty URL exists, otherwise rlUser. Setting both on every bind
                // resets recycled holders.
                if (quizItem.picture != null && quizItem.picture!!.isNotEmpty()) {
                    Glide.with(this)
                        .load(quizItem.picture)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivUser)
                    ivUser.visibility = View.VISIBLE
                    rlUser.visibility = View.GONE
                } else {
                    ivUser.visibility = View.GONE
                    rlUser.visibility = View.VISIBLE
                }
            }

        }
    }
}
