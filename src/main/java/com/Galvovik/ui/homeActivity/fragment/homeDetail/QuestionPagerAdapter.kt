/*
 * Builds one page per quiz question for a ViewPager. Each page is inflated fresh and filled with
 * the question text, its position, a points label and an optional banner. It also gets a
 * RecyclerView of answers: questions of type TEXT get a vertical list through QuestionAdapter, and
 * any other type gets a two-column grid through QuestionAdapterImage. Both answer adapters receive
 * the user details, quiz id and edit flag given to this adapter. Back and next arrows move the
 * shared ViewPager one page at a time.
 */
package com.Galvovik.ui.homeActivity.fragment.homeDetail

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.Answer
import com.Galvovik.models.app.quizes.Question
import com.bumptech.glide.Glide

class QuestionPagerAdapter(
        val context: Context,
        val questions: List<Question>?,
        val viewPager: ViewPager,
        val dataUser: UserDetails,
        val quiz_id: String,
        val editBoolean: Boolean,
        completed: Boolean,
        val bannerImage: String
) : PagerAdapter() {

    private val mLayoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Assumes questions is non-null; a null list throws as soon as the pager asks for the count.
     */
    override fun getCount(): Int {
        return questions!!.size
    }

    /**
     * Pages are keyed by their root view, because instantiateItem returns the inflated view itself
     * as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        val itemView = mLayoutInflater.inflate(R.layout.item_question_answer, container, false)

        val recycleview = itemView.findViewById<RecyclerView>(R.id.recycleview)
        val tvSequence = itemView.findViewById<TextView>(R.id.tvSequence)
        val tvQuestion = itemView.findViewById<TextView>(R.id.tvQuestion)
        val tvPoints = itemView.findViewById<TextView>(R.id.tvPoints)
        val ivTop = itemView.findViewById<ImageView>(R.id.ivTop)
        val tvNext = itemView.findViewById<TextView>(R.id.tvNext)
        val tvBack = itemView.findViewById<TextView>(R.id.tvBack)
        tvBack.text = "<"

        // The first page hides back and later pages show it; with a single question only position
        // 0 exists, so back stays hidden.
        if (position == 0)
            tvBack.visibility = View.GONE
        else if (questions!!.size > 1)
            tvBack.visibility = View.VISIBLE

        // The last page hides next, so with three questions pages 0 and 1 show it and page 2 does
        // not.
        if (position == questions!!.size - 1)
            tvNext.visibility = View.GONE
        else
            tvNext.visibility = View.VISIBLE

        // Each listener captures this page's own position, so back always targets position - 1,
        // whatever item the pager shows.
        tvBack.setOnClickListener {
            try {
                viewPager.currentItem = position - 1
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        tvNext.setOnClickListener {
            try {
                if (position == questions!!.size - 1) {
                }
                viewPager.currentItem = position + 1

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // A value of exactly 1 gets the singular label and any other value, null included,
            // gets the plural one; if reading the question throws, the label is hidden instead.
            if (questions!![position].points != null && questions!![position].points == 1) {
                tvPoints.setText(questions!![position].points.toString() + " Point")
            } else {
                tvPoints.setText(questions!![position].points.toString() + " Points")
            }
            tvPoints.visibility = View.VISIBLE
        } catch (e: Exception) {
            tvPoints.visibility = View.GONE
            e.printStackTrace()
        }
        tvQuestion.setText(questions!![position].question)
        // The sequence is 1-based, so position 2 of 5 questions shows 3 of 5.
        tvSequence.setText("" + (position + 1) + " of " + questions!!.size)

        // The match is case-sensitive, so only TEXT exactly selects the list and any other or null
        // type falls to the grid; answers must be non-null.
        if (questions!![position].type.equals("TEXT", false)) {
            setRecycleView(recycleview, questions!![position].answers!!, questions!![position].question_id)
        } else {
            setImageRecycleView(recycleview, questions!![position].answers!!, questions!![position].question_id)
        }
        // The same banner is loaded on every page, and an empty string hides the image view.
        if (bannerImage.isNotEmpty()) {
            Glide.with(context).load(bannerImage).into(ivTop)
            ivTop.visibility = View.VISIBLE
        } else
            ivTop.visibility = View.GONE
        // The page is attached to the container here, as the pager expects instantiateItem to add
        // its view.
        container.addView(itemView)
        return itemView
    }

    /**
     * The question's question_id arrives as question and must be non-null, or the !! below throws.
     */
    fun setRecycleView(recyclerView: RecyclerView, answers: ArrayList<Answer>?, question: String?) {

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = QuestionAdapter(context, answers, dataUser, question!!, quiz_id, editBoolean)
        recyclerView.isNestedScrollingEnabled = false
    }

    fun setImageRecycleView(recyclerView: RecyclerView, answers: ArrayList<Answer>?, question: String?) {

        // Image answers are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        recyclerView.adapter = QuestionAdapterImage(context, answers, dataUser, question!!, quiz_id, editBoolean)
        recyclerView.isNestedScrollingEnabled = false
    }


    /**
     * Removes the view returned by instantiateItem; this adapter keeps no cache of pages.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


}
