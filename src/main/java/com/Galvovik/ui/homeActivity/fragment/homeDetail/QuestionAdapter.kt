/*
 * Shows the answer options of one quiz question as rows labelled A, B, C and sends a tapped option
 * to the server at once. A tap in a ViewHolder marks that answer's attempted flag, clears the
 * others and calls answerQuestionApi, which shows the shared loading dialog and enqueues the
 * request. The attempted flags in answers are the only selection state. bind reads them to color
 * each row, and the request callbacks clear the flag when saving fails. After a successful save
 * the position is passed to HomeDetailFragment.updatePager.
 */
package com.Galvovik.ui.homeActivity.fragment.homeDetail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.Success
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.Answer
import com.Galvovik.network.RetrofitClient
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.showSnack

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.item_question.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the answer options of one question as a single-choice list, and picking an option posts it
 * to the server right away. answers must be non-null, because the item count and binding
 * dereference it.
 */
class QuestionAdapter(
    val context: Context,
    val answers: ArrayList<Answer>?,
    val dataUser: UserDetails,
    val question:String,
    val quiz_id:String,
    val editBoolean:Boolean?
) : RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {

    /**
     * One dialog per adapter, created in init and shown or hidden around every answer request.
     */
    private var loadingDialog: LoadingDialog? = null
    init {
        loadingDialog= LoadingDialog(context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.bind(answers!![position])
    }

    override fun getItemCount()=answers!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)=
        ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_question, parent, false))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener{
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.cvImage -> {
                    // Taps do nothing when editBoolean is false, and it must not be null once a
                    // row is tapped.
                    if (editBoolean!!) {
                        // Tapping the option that is already chosen sends nothing again; one whose
                        // answer was not saved is unmarked again and can be tapped.
                        if (!answers!![adapterPosition].attempted) {
                            // Every flag is cleared before the tapped one is set, so at most one
                            // option is ever marked.
                            answers.forEachIndexed { _, answer ->
                                answer.attempted = false
                            }
                            answers[adapterPosition].attempted = true
                            answerQuestionApi(view, adapterPosition, question)
                        }
                        // The whole list is rebound because the row chosen before this tap must
                        // change color too.
                        notifyDataSetChanged()
                    }
                }
            }
        }

        init {
            itemView.cvImage.setOnClickListener(this)
        }
        // Both branches set every color and background, since a recycled holder still carries the
        // look of the row it showed before.
        fun bind(answer: Answer) {
            itemView.apply {
                tvValue.text = answer.text
                // The label comes from the adapter position, so position 0 shows A and position 2
                // shows C.
                tvOption.text = "" + IntToLetters(adapterPosition + 1)
                if (answer.attempted == true) {
                    cvImage.setBackgroundResource(R.drawable.drawable_app_color_selected)
                    tvCheck.setBackgroundResource(R.drawable.check_circle_icon)
                    tvOption.setTextColor(resources.getColor(R.color.white))
                    tvValue.setTextColor(resources.getColor(R.color.white))

                }else{
                    tvOption.setTextColor(resources.getColor(R.color.black))
                    tvValue.setTextColor(resources.getColor(R.color.app_colors))
                    cvImage.setBackgroundResource(R.drawable.drawable_white)
                    tvCheck.setBackgroundResource(R.drawable.uncheck_circle_icon)
                }
            }
        }
    }
    /**
     * Sends the answer at position. The user's policy, signature, key pair id and user_id must all
     * be non-null, or a !! throws before the call is enqueued.
     */
    private fun answerQuestionApi(view: View?, position: Int, question: String) {
        loadingDialog!!.setLoading(true)
        val signedParamsMap = HashMap<String, String>()
        signedParamsMap["Policy"] = dataUser.user_urls_policy!!
        signedParamsMap["Signature"] = dataUser.user_urls_signature!!
        signedParamsMap["Key-Pair-Id"] = dataUser.key_pair_id!!
        val bodyData= LoginPojoData()
        bodyData.question=question
        bodyData.answer=answers!![position].answer_id
        bodyData.user_id=dataUser.user_id
        bodyData.quiz_id=quiz_id
        // Besides the body and the signed-parameter map, the call gets two fixed strings, the user
        // id, the quiz id and the question.
        RetrofitClient.getApi().answerQuestion("application/json",
            "3",dataUser.user_id!!,quiz_id,question,bodyData,signedParamsMap).enqueue(object : Callback<Success> {
            override fun onFailure(call: Call<Success>?, t: Throwable) {
                loadingDialog!!.setLoading(false)
                showSnack(view!!,context.getString(R.string.error_api_failure))
                // The answer was not saved, so the option is unmarked and can be tapped again.
                answers!![position].attempted = false
                notifyDataSetChanged()
            }

            override fun onResponse(call: Call<Success>?, response: Response<Success>) {
                // The dialog is hidden first in both callbacks, so it closes whatever the outcome.
                loadingDialog!!.setLoading(false)
                if (response.isSuccessful) {
                    // On a 2xx reply the flag stays set and the pager is told which position was
                    // answered.
                    HomeDetailFragment.updatePager.updatePagers(position)
                }else {
                    // A reply outside 2xx is reported from its error body and status code, then
                    // the choice is undone as on failure.
                    context?.displayApiError(response.errorBody(), response.code())
                    answers!![position].attempted = false
                    notifyDataSetChanged()
                }
            }
        })
    }
    // 1-based index to letters: 1 -> A, 26 -> Z, 27 -> AA
    private fun IntToLetters(value: Int): String {
        // Worked example: for 28 the first pass maps 27 to B and leaves 1, and the second maps 0
        // to A, giving AB. An input of 0 or less gives an empty string.
        var value = value
        var result = ""
        while (--value >= 0) {
            result = (value % 26 + 65).toChar() + result
            value /= 26
        }
        return result
    }
}
