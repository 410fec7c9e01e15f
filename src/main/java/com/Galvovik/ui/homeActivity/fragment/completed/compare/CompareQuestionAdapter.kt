/*
 * Lists quiz questions. Each row shows the question text, its point value and a two-column grid of
 * its answers built by a nested CompareQuestionAnswerAdapter. The questions list is nullable but
 * forced non-null in getItemCount and onBindViewHolder, so it must be non-null before the list is
 * displayed.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.compare

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.quizes.Question
import kotlinx.android.synthetic.main.item_myanswer.view.*

class CompareQuestionAdapter(val context: Context, val questions: List<Question>?, val answersMarked: Boolean) : RecyclerView.Adapter<CompareQuestionAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(questions!![position])
    }

    override fun getItemCount(): Int {
        return questions!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_myanswer, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            when(v?.id) {
                R.id.ivCheck -> {

                }
            }
        }

        fun bind(quizItem: Question) {
            with(itemView) {
                // These are set visible on every bind, so their visibility does not depend on the
                // layout or on a recycled row's earlier state.
                itemView.findViewById<View>(R.id.ivWhite).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPoints).visibility = View.VISIBLE

                tvQuestion.text = "" + quizItem.question
                // Only exactly 1 gives the singular, "1 Point"; any other value, including 0,
                // gives the plural, such as "0 Points" or "5 Points".
                if(quizItem.points == 1) {
                    tvPoints.text = "${quizItem.points} Point"
                } else {
                    tvPoints.text = "${quizItem.points} Points"
                }
                recyclerViews.layoutManager = GridLayoutManager(
                    context, 2,
                    RecyclerView.VERTICAL, false
                )
                // Each bind creates a fresh answer adapter from the question's answers and
                // correctattempted value; answers must be non-null.
                recyclerViews.adapter = CompareQuestionAnswerAdapter(itemView.context!!, quizItem.answers!!,quizItem.correctattempted)

            }
        }
    }
}
