/*
 * Shows a finished quiz's questions with the correct answers and the user's own picks marked, and
 * reports totals to the surrounding completed-quiz screen. Loading runs as a fixed chain. init
 * sends signed headers from the stored profile to presenter.getQuiz. loginSuccess stores the quiz,
 * marks the correct answers, then requests the user's answers. loginSuccessAnswer marks the picks,
 * sets display flags, sums points and fills the list. Both replies change the same quizList, so
 * the answers reply has to land after the quiz reply it refers to. The companion holds the
 * instance that last ran init, so other screens can ask for a reload, the detail or the count of
 * correct entries.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.myAnswer

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.Galvovik.R
import com.Galvovik.interfaces.CallApi
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment
import com.Galvovik.ui.homeActivity.fragment.completed.friends.FriendFragment
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.ScoreboardFragment
import com.Galvovik.ui.homeActivity.interfaces.GetAnswerQuestion
import com.Galvovik.ui.homeActivity.interfaces.GetQuizDetail
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.showSnack
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_myanswer.recyclerView

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

class MyAnswerFragment() : Fragment(),MyanswerContract.View,CallApi,GetQuizDetail,GetAnswerQuestion
{

    // The values are kept in the arguments, so the framework can re-create this fragment through
    // the no-argument constructor.
    constructor(quizId: String, gameCompleted: Boolean, gameStatuss: Int) : this() {
        arguments = Bundle().apply { putString("quizId", quizId); putBoolean("gameCompleted", gameCompleted); putInt("gameStatuss", gameStatuss) }
    }

    // The non-null assertions throw if the arguments are missing or lack quizId.
    val quizId: String get() = arguments!!.getString("quizId")!!
    // The setter writes back into the arguments bundle, so a value set by apiCallApi is kept the
    // same way as the constructor values.
    var gameCompleted: Boolean
        get() = arguments!!.getBoolean("gameCompleted")
        set(value) = arguments!!.putBoolean("gameCompleted", value)
    val gameStatuss: Int get() = arguments!!.getInt("gameStatuss")

    companion object{

        // These are set in init to the instance that last created its view; reading them before
        // any init throws UninitializedPropertyAccessException.
        lateinit var callApi: CallApi
        lateinit var getQuizDetail: GetQuizDetail
        lateinit var getAnswerQuestion: GetAnswerQuestion

    }

    // Starts at 0, is copied from the gameStatuss argument in init, is replaced by apiCallApi, and
    // is passed on to the scoreboard and friend screens in loginSuccess.
    private var gameStatus : Int=0

    // Called from other screens through the companion reference. It stores the flags, then after
    // 5000 ms repeats the quiz request, which runs the whole loginSuccess and loginSuccessAnswer
    // chain again.
    override fun apiCallApi(gameCompleted: Boolean, gameStatus: Int) {
        this.gameCompleted = gameCompleted
        this.gameStatus = gameStatus
        Log.e("MyAnswerFragment in","MyAnswerFragment in")

        // Reload the quiz after a short delay
        handler.postDelayed({
            Log.e("MyAnswerFragment API Call","MyAnswerFragment API Call")
            val map = HashMap<String, String>()
            // The quiz request uses the quiz policy and signature, while loginSuccess uses the
            // answers ones with the same key pair id.
            map.put("Policy", dataUser!!.quiz_urls_policy!!)
            map.put("Signature", dataUser!!.quiz_urls_signature!!)
            map.put("Key-Pair-Id", dataUser!!.key_pair_id!!)
            presenter.getQuiz(map, quizId)
        }, 5000)
    }

    // Counts the entries parsed from correct_answers in the last loginSuccess, and is 0 before it.
    override fun getAnswer(): Int {
        return correctquestionList.size
    }

    // Returns the current quiz object, which carries the attempted and correctattempted marks once
    // both replies have been handled.
    override fun getDetail(): QuizDetails {
        return quizList
    }

    private var loadingDialog: LoadingDialog? = null

    private val presenter = MyAnswerPresenter()

    private var dataUser : UserDetails?= UserDetails()

    // Stays empty until loginSuccess replaces it; both reply handlers then set flags on its
    // questions in place.
    private var quizList= QuizDetails()

    // Holds the sum of every question's points, recomputed in loginSuccessAnswer and sent to the
    // parent in setRecycleView.
    private var totalPoints: Int=0

    private val handler = Handler()

            override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_myanswer, container, false)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before init, so setLoading calls made during the first request find a dialog.
        loadingDialog = LoadingDialog(view.context)

        init()

    }

    private fun init() {

        gameStatus=gameStatuss

        callApi=this
        getQuizDetail=this

        // Attached before the request is sent, so its reply can reach this view.
        presenter.attachView(this)

        getAnswerQuestion=this

        // The stored profile must exist and hold the policy, signature and key pair id, or the
        // assertions throw.
        dataUser =
                PrefsManager.get().getObject(
                        "PREF_PROFILE",
                        UserDetails::class.java
                )!!

        val map = HashMap<String, String>()
        map.put("Policy", dataUser!!.quiz_urls_policy!!)
        map.put("Signature", dataUser!!.quiz_urls_signature!!)
        map.put("Key-Pair-Id", dataUser!!.key_pair_id!!)
        presenter.getQuiz(map, quizId)

    }

    // Replies that arrive while the view is gone, as when another screen replaces this one and
    // keeps it on the back stack, are dropped. init() attaches again with the new view.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // A reload that apiCallApi scheduled does not outlive the fragment.
        handler.removeCallbacksAndMessages(null)
        if (null != loadingDialog) {
            loadingDialog!!.setLoading(false)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        if (null != loadingDialog) {
            loadingDialog!!.setLoading(isLoading)
        }

    }

    // Shows the list with whatever marks quizList already has.
    override fun loginSuccessAnswer(success: Boolean) {

      setRecycleView()

    }

    // user_answers maps a question id to the chosen answer id. The keys and values go into two
    // parallel lists in the same order, so index j pairs them; for example {"q1":"a3"} gives
    // questionList [q1] and answerList [a3]. A missing user_answers or answers key throws, since
    // nothing here catches it. On failure the list is only refreshed.
    override fun loginSuccessAnswer(answerQuiz: JsonObject, isSuccess: Boolean) {

        if (isSuccess) {

                val jsonObject = JSONObject(answerQuiz.toString())
                val jsonObj = jsonObject.getJSONObject("user_answers")
                val iter = jsonObj.keys()
                // The lists are cleared first, so a repeated reply, as after apiCallApi, does not
                // pile up old pairs.
                questionList.clear()
                answerList.clear()
                while (iter.hasNext()) {
                    val key = iter.next()
                    Log.e("key==", "" + key)
                    questionList.add(key)
                    val value = jsonObj.optString(key)
                    answerList.add(value)
                    Log.e("value==", "" + value)

                }

                val mainJsonArray = jsonObject.get("answers") as JSONArray


                // Mark the questions and answers the user picked
                for (j in questionList.indices) {

                    for (k in quizList.questions!!.indices) {
                        if (quizList.questions!![k].question_id == questionList[j]) {
                            quizList.questions!![k].attempted = true
                            for (l in quizList.questions!![k].answers!!.indices) {
                                if (quizList.questions!![k].answers!![l].answer_id == answerList[j]) {
                                    quizList.questions!![k].answers!![l].attempted = true

                                    break
                                }
                            }
                            break
                        }
                    }

                }


                // Decide which answers of each attempted question are shown
                for (x in quizList.questions!!.indices) {

                    // Questions that were not attempted keep their otherShow values as they were.
                    if (quizList.questions!![x].attempted) {

                        for (y in quizList.questions!![x].answers!!.indices) {

                            if (quizList.questions!![x].answers!![y].attempted) {

                                if (quizList.questions!![x].answers!![y].correctattempted) {

                                    quizList.questions!![x].answers!![y].otherShow = false

                                    for (z in quizList.questions!![x].answers!!.indices) {
                                        quizList.questions!![x].answers!![z].otherShow = false
                                    }
                                    break
                                }
                            }

                            // Runs for every answer before the picked one is reached, so the
                            // result per question is all-or-nothing. If the picked answer is also
                            // the correct one, every answer is reset to false above; otherwise
                            // the loop finishes and every answer ends up true.
                            quizList.questions!![x].answers!![y].otherShow = true


                        }

                    }


                }



                // Reset before summing so that a repeated reply does not count twice; a null
                // points value throws.
                totalPoints=0

                for (x in quizList.questions!!.indices) {
                    totalPoints += quizList.questions!![x].points!!
                }

        }

        setRecycleView()

    }
    override fun loginSuccess(quizListDetail: QuizDetails) {
        // Replacing the object drops any marks from an earlier round; loginSuccessAnswer applies
        // them again after the answers reply.
        quizList=quizListDetail

        try {
            // correct_answers is read as an object of question id to correct answer id, in the
            // same shape as user_answers. Any failure is logged, and the chain goes on to the
            // answers request.
            val jsonObj = JSONObject(quizList.correct_answers!!.toString())
            val iter = jsonObj.keys()
            correctquestionList.clear()
            correctanswerList.clear()
            while (iter.hasNext()) {
                val key = iter.next()
                Log.e("key==", "" + key)
                correctquestionList.add(key)
                val value = jsonObj.optString(key)
                correctanswerList.add(value)
                Log.e("value==", "" + value)

            }


            // Mark the correct question and answer pairs
            for (j in correctquestionList.indices) {

                for (k in quizList.questions!!.indices) {
                    if (quizList.questions!![k].question_id == correctquestionList[j]) {
                        quizList.questions!![k].correctattempted = true
                        for (l in quizList.questions!![k].answers!!.indices) {
                            if (quizList.questions!![k].answers!![l].answer_id == correctanswerList[j]) {
                                quizList.questions!![k].answers!![l].correctattempted = true

                                break
                            }
                        }
                        break
                    }
                }

            }





            } catch (exc: Exception) {
            exc.printStackTrace()
        }



        // Requested only after the quiz reply, so the user's marks land on this quizList.
        val map = HashMap<String, String>()
        map.put("Policy", dataUser!!.answers_urls_policy!!)
        map.put("Signature", dataUser!!.answers_urls_signature!!)
        map.put("Key-Pair-Id", dataUser!!.key_pair_id!!)
        presenter.getAnswerQuizzes(map, quizId,dataUser!!.user_id)
        Log.e("API Call Before","API Call Before")

        // Passes the prize pool, the total paid and the closeout value to the parent, with an
        // empty string in place of either of the last two when it is null. For example, total_paid
        // null and closeout_complete "x" sends (pool, "", "x").
        if (quizList.total_paid==null){

            if (quizList.closeout_complete==null){
                Log.e("quizList.closeout_complete!!","null")
                CompletedlFragment.updateScore.updateWin(""+quizList.prize_pool,"","")
            }else{
                Log.e("quizList.closeout_complete!!",""+quizList.closeout_complete!!)
                val completed:String = quizList.closeout_complete!!

                CompletedlFragment.updateScore.updateWin(""+quizList.prize_pool,"",completed)
            }
        }else{
            if (quizList.closeout_complete==null){
                Log.e("quizList.closeout_complete!!","null")
                CompletedlFragment.updateScore.updateWin(""+quizList.prize_pool,""+quizList.total_paid,"")
            }else{
                Log.e("quizList.closeout_complete!!",""+quizList.closeout_complete!!)
                val completed:String = quizList.closeout_complete!!

                CompletedlFragment.updateScore.updateWin(""+quizList.prize_pool,""+quizList.total_paid,completed)
            }
        }



        Log.e("API Call After","API Call After")
        // Asks the scoreboard and friend screens to reload with the same flags; both of their
        // companion references must already be set.
        ScoreboardFragment.callApi.apiCallApi(gameCompleted,gameStatus)
        FriendFragment.callApi.apiCallApi(gameCompleted,gameStatus)

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // Skipped when the fragment no longer has a context.
        context?.let { displayApiError(it, errorBody, statusCode) }
    }

    override fun loginFailure() {
        // Uses the synthetic recyclerView, so the view must still exist.
        showSnack(recyclerView, getString(R.string.error_api_failure))
    }

    // A new adapter is built on each call over the current questions and their flags; context!!
    // requires the fragment to be attached.
    private fun setRecycleView(){
        recyclerView.setLayoutManager(
            LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        recyclerView.adapter = MyQuestionAdapter(context!!,quizList.questions)

        CompletedlFragment.updateTotalScore.updateTotalWin(totalPoints)

    }

    // Parallel lists filled from user_answers, where index i of the questions pairs with index i
    // of the answers.
    private val questionList = ArrayList<String>()
    private val answerList = ArrayList<String>()

    // Parallel lists filled from correct_answers in the same way; their size is what getAnswer
    // reports.
    private val correctquestionList = ArrayList<String>()
    private val correctanswerList = ArrayList<String>()

}
