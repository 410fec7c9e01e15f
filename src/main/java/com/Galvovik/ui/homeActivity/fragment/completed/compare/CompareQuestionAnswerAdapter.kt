/*
 * Binds a list of Answer items to RecyclerView rows, inflating compare_myanswer_question for each
 * and filling it in ViewHolder.bind. Each row shows the answer text, an optional Glide-loaded
 * image, and a check or cross mark. Whether the mark is visible depends on the constructor flag
 * correctQuestionAttempt and on the row's position. Row 0 reads the attempted and correctattempted
 * flags, and every later row reads opattempted and opcorrectattempted.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.compare

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.quizes.Answer
import com.bumptech.glide.Glide

import java.util.ArrayList

import kotlinx.android.synthetic.main.compare_myanswer_question.view.*

class CompareQuestionAnswerAdapter(
    val context: Context,
    val answers: ArrayList<Answer>,
    val correctQuestionAttempt: Boolean
) : RecyclerView.Adapter<CompareQuestionAnswerAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows map one to one onto the answers list, so position always stays below answers.size,
        // which getItemCount reports.
        holder?.bind(answers[position])
    }

    override fun getItemCount(): Int {
        return answers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.compare_myanswer_question, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.TvResult -> {
                }
            }
        }

        fun bind(quizItem: Answer) {
            with(itemView) {
                tvQuestion.text = quizItem.text.toString() + ""
                if (quizItem.image != null && quizItem.image!!.isNotEmpty()) {
                    Glide.with(this)
                        .load(quizItem.image)
                        .into(ivUser)
                    ivUser.visibility = View.VISIBLE
                } else {
                    ivUser.visibility = View.GONE
                    // Holders are reused, so this branch still loads into ivUser to replace any
                    // image from a previously bound answer, even though the view is hidden.
                    Glide.with(this).load(R.drawable.ic_launcher).into(ivUser)
                }
                // The first row shows the user's own attempt, the others the opponent's
                if (adapterPosition == 0) {
                    // The mark is shown only when this side attempted the question and
                    // correctQuestionAttempt is true. A correct attempt then gets the green check
                    // and a wrong one the cross. Every other combination sets GONE, which also
                    // clears a mark left on a reused holder.
                    if (quizItem.attempted) {
                        if (correctQuestionAttempt) {
                            if (quizItem.correctattempted) {
                                tvCheckUncheck.setBackgroundResource(R.drawable.green_check)
                            } else {
                                tvCheckUncheck.setBackgroundResource(R.drawable.crosss_icon)
                            }
                            tvCheckUncheck.visibility = View.VISIBLE
                        } else {
                            tvCheckUncheck.visibility = View.GONE
                        }
                    } else {
                        tvCheckUncheck.visibility = View.GONE
                    }
                } else {
                    // Same rule as row 0, using the opponent's flags. For example, opattempted
                    // true, correctQuestionAttempt true and opcorrectattempted false give a
                    // visible cross.
                    if (quizItem.opattempted) {
                        if (correctQuestionAttempt) {
                            if (quizItem.opcorrectattempted) {
                                tvCheckUncheck.setBackgroundResource(R.drawable.green_check)
                            } else {
                                tvCheckUncheck.setBackgroundResource(R.drawable.crosss_icon)
                            }
                            tvCheckUncheck.visibility = View.VISIBLE
                        } else {
                            tvCheckUncheck.visibility = View.GONE
                        }
                    } else {
                        tvCheckUncheck.visibility = View.GONE
                    }
                }
            }
        }
    }
}
