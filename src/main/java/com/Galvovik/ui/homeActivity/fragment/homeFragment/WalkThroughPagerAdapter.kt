/*
 * Builds the pages of a ViewPager of featured quizzes and opens a quiz when its page is tapped.
 * instantiateItem inflates item_walkthrough for a position, fills in the text and banner, and uses
 * the closeout and lockout times to decide whether the quiz is finished or which time label
 * applies. It writes dateBeforeAfter, dateCompleted and tvTime back onto the QuizItem. The page's
 * click listener later reads those stored values, so it relies on instantiateItem having run for
 * that page. destroyItem only detaches the view.
 */
package com.Galvovik.ui.homeActivity.fragment.homeFragment

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.Galvovik.utils.getDateFromFormatUtc
import com.Galvovik.utils.setTimeLamp
import com.Galvovik.utils.setTimeLampString
import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Calendar

class WalkThroughPagerAdapter(
    val context: Context,
    val quizList: ArrayList<QuizItem>,
    val openFragment: OpenFragment
) : PagerAdapter() {

    private val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = quizList.size

    /**
     * instantiateItem returns the inflated view itself as the page key, so an identity comparison
     * is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Pages are rebuilt when the list changes, so each page's flags are set for the item it shows.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = mLayoutInflater.inflate(R.layout.item_walkthrough, container, false)

        val tvPrice = itemView.findViewById<TextView>(R.id.tvPrice)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val ivTop = itemView.findViewById<ImageView>(R.id.ivTop)
        val rlMain = itemView.findViewById<RelativeLayout>(R.id.relative)

        tvSubTitle.text = quizList[position].sub_title
        // Each page is freshly inflated, so a null prize_pool just leaves the layout's own text in
        // place, with no earlier value to clear.
        if (quizList[position].prize_pool != null) {
            tvPrice.text = "$" + quizList[position].prize_pool
        }

        if (quizList[position].banner_image != null) {
            val url = quizList[position].banner_image
            // Nothing is loaded for an empty URL. A fresh page holds no earlier image, so there is
            // nothing to clear.
            if (url != null && !url.isEmpty()) {
                Glide.with(context).load(url).into(ivTop)
            }
        }


        // The string is parsed before the emptiness check below, using a UTC pattern with
        // milliseconds and a literal Z. Both the field and the parse result are asserted non-null.
        val closeoutDate = getDateFromFormatUtc(quizList[position].closeout_complete!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")!!

        // A closeout already past marks the quiz finished: both flags true and the completed
        // label. An empty closeout (the quiz has not closed) parses as the current time, which a
        // later clock reading would count as past.
        if (quizList[position].closeout_complete.isNotEmpty() && closeoutDate.before(Calendar.getInstance().time)) {
            quizList[position].dateBeforeAfter = true
            quizList[position].dateCompleted = true
            quizList[position].tvTime = context.getString(R.string.completed)
        } else {
            // The quiz is not complete here. dateBeforeAfter and tvTime are recomputed only when
            // lockout_at is present. When it is null or empty, they keep whatever values the item
            // already held.
            quizList[position].dateCompleted = false
            if (quizList[position].lockout_at != null && !quizList[position].lockout_at!!.isEmpty()) {

                // Both helpers are given tvTitle, and its text is set to the title only after they
                // run, so the title is what the page ends up showing.
                quizList[position].dateBeforeAfter =
                    setTimeLamp(context, quizList[position].lockout_at!!, tvTitle)
                quizList[position].tvTime =
                    setTimeLampString(context, quizList[position].lockout_at!!, tvTitle)
            }
        }

        tvTitle.text = quizList[position].title

        rlMain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // position is captured from instantiateItem. The stored tvTime label is compared
                // with "now" to mark the game live, and both branches pass the same arguments
                // except for that assignment.
                if (quizList[position].tvTime == context.getString(R.string.now)) {
                    quizList[position].liveGame = true
                    openFragment.openFragment(
                        quizList[position].quiz_id,
                        false, quizList[position].dateBeforeAfter,
                        quizList[position].dateCompleted, quizList[position].liveGame, false
                    )
                } else {
                    openFragment.openFragment(
                        quizList[position].quiz_id,
                        false, quizList[position].dateBeforeAfter,
                        quizList[position].dateCompleted, quizList[position].liveGame, false
                    )
                }
            }
        })

        // The page must be attached to the container here. destroyItem later removes the same
        // view, which it receives back as obj.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
