/*
 * Renders the answer options of one question as rows that show text, an optional image, a selected
 * or unselected border and a check or cross icon. The question-level correctQuestionAttempt flag
 * comes from the constructor, while each Answer supplies its own attempted, correctattempted and
 * otherShow flags. Because rows are recycled, every branch of bind sets the icon's visibility
 * explicitly, so no row keeps the icon of a previous answer.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.myAnswer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.quizes.Answer
import com.bumptech.glide.Glide

class QuestionAnswerAdapter (
    val context: Context,
    val answers:ArrayList<Answer>,
    val correctQuestionAttempt:Boolean,
    val questionAttempted: Boolean
) : RecyclerView.Adapter<QuestionAnswerAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (holder != null) {
            // position must index answers; getItemCount reports answers.size, so RecyclerView
            // keeps positions within range.
            holder.bind(answers?.get(position)!!)
        }
    }

    override fun getItemCount(): Int {
        return answers!!.size
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_myanswer_question, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView),View.OnClickListener {

        /**
         * Combines the answer's own flags with the question-level correctQuestionAttempt to choose
         * the border and the icon.
         */
        fun bind(quizItem: Answer) {
            val view: View =itemView



            view.findViewById<TextView>(R.id.tvQuestion).text =  "${quizItem.text}"

            // An answer with no image URL hides the image view but still loads the launcher icon
            // into it.
            if (!quizItem.image.isNullOrEmpty())
            {
                // Glide loads the URL asynchronously, and the view is made visible straight away.
                Glide.with(view).load(quizItem.image!!).into(view.findViewById<ImageView>(R.id.ivUser))
                view.findViewById<ImageView>(R.id.ivUser).visibility =View.VISIBLE
            }else{
                view.findViewById<ImageView>(R.id.ivUser).visibility =View.GONE
                Glide.with(view).load(R.drawable.ic_launcher).into(view.findViewById<ImageView>(R.id.ivUser))

            }


            // A picked answer always gets the selected border; its icon appears only when
            // correctQuestionAttempt is true.
            if (quizItem.attempted)
            {
                view.findViewById<RelativeLayout>(R.id.rlMain).setBackgroundDrawable(view.resources.getDrawable(R.drawable.drawable_selected_stroke))
                if (correctQuestionAttempt)
                {
                    // For example, a picked answer with correctattempted false under a true
                    // correctQuestionAttempt shows the red cross, and with correctattempted true
                    // it shows the green check.
                    if(quizItem.correctattempted) {
                        view.findViewById<ImageView>(R.id.tvCheckUncheck).setBackgroundResource(R.drawable.green_check)

                    }
                    else {
                        view.findViewById<ImageView>(R.id.tvCheckUncheck).setBackgroundResource(R.drawable.crosss_red_icon)

                    }
                    view.findViewById<ImageView>(R.id.tvCheckUncheck).visibility = View.VISIBLE
                }else{
                    view.findViewById<ImageView>(R.id.tvCheckUncheck).visibility = View.GONE
                }
            }else{
                // Unpicked answers show an icon only when otherShow and correctQuestionAttempt are
                // both true. In this branch attempted is false, so the else-if never matches and
                // only a correct answer gets its icon set and shown; every other one is hidden.
                if (quizItem.otherShow)
                {


                    if (correctQuestionAttempt)
                    {



                        if ( quizItem.correctattempted) {
                            view.findViewById<ImageView>(R.id.tvCheckUncheck).setBackgroundResource(R.drawable.green_check)

                        }else if (quizItem.attempted) {
                            view.findViewById<ImageView>(R.id.tvCheckUncheck).setBackgroundResource(R.drawable.crosss_red_icon)

                        }
                        view.findViewById<ImageView>(R.id.tvCheckUncheck).visibility = if (quizItem.correctattempted) View.VISIBLE else View.GONE
                    }else{
                        view.findViewById<ImageView>(R.id.tvCheckUncheck).visibility = View.GONE
                    }
                }else{
                    view.findViewById<ImageView>(R.id.tvCheckUncheck).visibility = View.GONE
                }

                // Every unpicked answer gets the unselected border, whatever the icon branches
                // above decided.
                view.findViewById<RelativeLayout>(R.id.rlMain).setBackgroundDrawable(view.resources.getDrawable(R.drawable.drawable_unselected_stroke))

            }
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
