/*
 * Shows one quiz as a pager of question pages and marks the ones the user has already answered.
 * When the view is created, init reads the saved profile and asks the presenter for the quiz,
 * sending the profile's Policy, Signature and Key-Pair-Id values. loginSuccess stores the quiz and
 * then requests the user's earlier answers, so it must run before either loginSuccessAnswer
 * overload, which read quizList. Both overloads install a QuestionPagerAdapter and record the
 * selected page in pagerPosition. updatePagers uses pagerPosition to move to the next page, or to
 * show CongratsFragment after the last one.
 */
package com.Galvovik.ui.homeActivity.fragment.homeDetail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.congrats.CongratsFragment
import com.Galvovik.ui.homeActivity.interfaces.UpdatePager
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.showSnack
import com.appsee.Appsee
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_home_detail.*

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

class HomeDetailFragment : Fragment(), UpdatePager, HomeDetailContract.View {

    /**
     * Created in onViewCreated, so setLoading calls made before then do nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    private var pagerPosition: Int = 0
    /**
     * questionList and answerList are parallel: index i in each comes from the same user_answers
     * entry, a question id and the answer id chosen for it.
     */
    private val questionList = ArrayList<String>()
    private val answerList = ArrayList<String>()
    private var dataUser= UserDetails()
    private val presenter = HomeDetailPresenter()

    companion object {
        // Set to the current instance in init, so it refers to the most recently initialised
        // fragment of this class.
        lateinit var updatePager: UpdatePager
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {
        Appsee.start()
        updatePager = this@HomeDetailFragment
        presenter.attachView(this)
        // Throws if no profile is stored under PREF_PROFILE; dataUser is read again later by
        // loginSuccess and by both adapters.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        val hashMap = HashMap<String, String>()
        hashMap["Policy"] = dataUser.quiz_urls_policy!!
        hashMap["Signature"] = dataUser.quiz_urls_signature!!
        hashMap["Key-Pair-Id"] = dataUser.key_pair_id!!
        // Throws if the fragment was created without arguments; the same quizId is sent again in
        // loginSuccess.
        presenter.getQuiz(hashMap, arguments!!.getString("quizId"))
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaching first means presenter callbacks that arrive after destruction go nowhere, and
        // the dialog is then hidden so it does not outlive the screen.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Starts empty and is replaced by loginSuccess; every later step reads questions, quiz_id and
     * banner_image from it.
     */
    private var quizList = QuizDetails()

    override fun loginSuccess(quizListDetail: QuizDetails) {
        quizList=quizListDetail
        val hashMap = HashMap<String, String>()
        hashMap["Policy"] = dataUser.answers_urls_policy!!
        hashMap["Signature"] = dataUser.answers_urls_signature!!
        hashMap["Key-Pair-Id"] = dataUser.key_pair_id!!
        // The answers request uses the answers_* signing values, not the quiz_* ones used in init,
        // together with the same Key-Pair-Id.
        presenter.getAnswerQuizzes(hashMap, arguments!!.getString("quizId"), dataUser.user_id)
    }


    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // Skipped when the fragment is no longer attached to a context.
        context?.let {
            it.displayApiError(errorBody, statusCode)
        }
    }

    override fun loginFailure() {
        viewPager.showSnack(getString(R.string.error_api_failure))
    }

    // showing question and answers

    override fun loginSuccessAnswer(isSuccess:Boolean) {
        // Reached when the answers request fails, so the pager shows the quiz with no attempted
        // marks; dateComplete defaults to false when absent.
        viewPager.adapter =
                QuestionPagerAdapter(
                        activity!!,
                        quizList.questions,
                        viewPager,
                        dataUser,
                        quizList.quiz_id!!,
                        true,arguments!!.getBoolean("dateComplete",false)
                        ,quizList.banner_image!!
                )
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                pagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    override fun loginSuccessAnswer(body: JsonObject, isSuccess: Boolean) {

        if(isSuccess){

            // mark the questions and answers the user has already attempted
            val jsonObject = JSONObject(body.toString())
            // Each key is a question id and its value is the chosen answer id; optString returns
            // the value as text.
            val userAnswers = jsonObject.getJSONObject("user_answers")
            val keys = userAnswers.keys()
            questionList.clear()
            answerList.clear()
            while (keys.hasNext()) {
                val key = keys.next()
                Log.e("key==", key+"")
                questionList.add(key)
                val value: Any = userAnswers.optString(key)
                answerList.add(value.toString())
                Log.e("value==", value.toString()+"")
            }
            val answerMap = jsonObject.get("answers") as JSONArray
            // For example, user_answers {"q2":"a5"} sets attempted on the question whose
            // question_id is "q2" and on its answer "a5". Both breaks stop at the first match, and
            // ids with no matching question are ignored.
            for(i in 0 until questionList.size)
            {
                for(j in 0 until quizList.questions!!.size)
                {
                    if(quizList.questions!![j].question_id== questionList[i])
                    {
                        quizList.questions!![j].attempted=true
                        for(k in 0 until  quizList.questions!![j].answers!!.size)
                        {
                            if(quizList.questions!![j].answers!![k].answer_id== answerList[i])
                            {
                                quizList.questions!![j].answers!![k].attempted=true
                                break
                            }
                        }
                        break
                    }
                }
            }

        }
        // Built after the marking above, so the adapter receives questions that already carry
        // their attempted flags.
        viewPager.adapter =
                QuestionPagerAdapter(
                        activity!!,
                        quizList.questions,
                        viewPager,
                        dataUser,
                        quizList.quiz_id!!,
                        true,arguments!!.getBoolean("dateComplete",false)
                        ,quizList.banner_image!!
                )
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                pagerPosition = position

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    /**
     * Decides from pagerPosition, the page last selected in the pager. With 5 questions, position
     * 4 opens the congrats screen, while position 2 moves to page 3. Any exception is printed and
     * the move is skipped.
     */
    override fun updatePagers(pos: Int) {
        try {
            if (pagerPosition == quizList.questions!!.size - 1) {
                try {
                    // Removes the top back-stack entry before the congrats screen is added, so
                    // going back from congrats does not land on this quiz.
                    activity!!.supportFragmentManager.popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val congratsFragment = CongratsFragment()
                val bundle = Bundle()
                try {
                    bundle.putString("finish_message", quizList.finish_message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                congratsFragment.arguments = bundle
                activity?.supportFragmentManager
                        ?.beginTransaction()
                        ?.setCustomAnimations(
                                R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right
                        )
                        ?.add(R.id.main_fragment, congratsFragment)
                        ?.addToBackStack(activity?.localClassName)
                        ?.commit()
            } else {
                viewPager.setCurrentItem(pagerPosition + 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
