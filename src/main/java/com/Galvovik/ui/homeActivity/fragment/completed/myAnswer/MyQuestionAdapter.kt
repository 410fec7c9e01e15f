/*
 * Lists quiz questions in a RecyclerView with one row per question, and inside each row builds a
 * horizontal nested list of that question's answers with QuestionAnswerAdapter. Each bind writes
 * the points label and a numbered question text. It also creates a fresh answer adapter carrying
 * the question's correctattempted and attempted flags.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.myAnswer

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.quizes.Question

class MyQuestionAdapter (
    val context: Context,
    val questions: List<Question>?
    ) :
    RecyclerView.Adapter<MyQuestionAdapter.ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            if (holder != null) {
                // questions must hold an element at every bound position; a null list or a null
                // element throws here.
                holder.bind(questions?.get(position)!!)
            }
        }

        override fun getItemCount(): Int {
            return questions!!.size
        }



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_myanswer, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView),View.OnClickListener {

            fun bind(quizItem: Question) {
                val view: View =itemView

                try {
                    // Only exactly 1 reads as singular: points 1 gives "1 Point", while 0 gives "0
                    // Points" and 3 gives "3 Points".
                    if (quizItem.points!=null && quizItem.points==1)
                    {
                        view.findViewById<TextView>(R.id.tvPoints).setText("${quizItem.points.toString()} Point")

                    }else{
                        view.findViewById<TextView>(R.id.tvPoints).setText("${quizItem.points.toString()} Points")

                    }

                    view.findViewById<TextView>(R.id.tvPoints).visibility= View.VISIBLE
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }



                // Numbering is one-based from the holder's adapter position, so the first row
                // reads "1. " followed by the question text.
                view.findViewById<TextView>(R.id.tvQuestion).text =  "${adapterPosition+1}. ${quizItem.question}"

                view.findViewById<RecyclerView>(R.id.recyclerViews).layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
                // A new layout manager and adapter are created on every bind, so a recycled row
                // shows only the current question's answers; answers must be non-null.
                view.findViewById<RecyclerView>(R.id.recyclerViews).adapter = QuestionAnswerAdapter(view.context!!,quizItem.answers!!,quizItem.correctattempted,quizItem.attempted)
            }

            override fun onClick(v: View?) {
                when(v?.id)
                {
                    R.id.TvResult -> {
                    }
                }
            }

        }


    }
