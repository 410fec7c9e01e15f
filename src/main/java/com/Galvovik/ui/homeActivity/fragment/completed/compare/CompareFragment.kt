/*
 * Shows a dialog comparing the signed-in user's quiz results with one opponent's, question by
 * question. onViewCreated decodes the quiz from the "listData" argument and the profile from
 * PrefsManager, fills both players' headers and asks ComparePresenter for the opponent's answers,
 * sending three profile values as request parameters; getUpdate repeats those steps for a new
 * quiz. The answer response marks the opponent's picks and the correct answers directly on
 * quizList's Question and Answer objects, and setRecycleView then copies those flags into new
 * objects for CompareQuestionAdapter. A static handle to the live instance lets other code push
 * updates, and dismissal reports back to the scoreboard or friends screen chosen by the
 * "compareOpen" argument.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.compare

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.Galvovik.R
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.Answer
import com.Galvovik.models.app.quizes.Question
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.friends.FriendFragment
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.ScoreboardFragment
import com.Galvovik.ui.homeActivity.interfaces.GetCompareQuizUpdated
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getOBJFromJSON
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.requireView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

class CompareFragment : DialogFragment(), CompareContract.View, GetCompareQuizUpdated {

    companion object {
        /**
         * Points to the instance whose onViewCreated ran last; reading it before any instance has
         * been created throws UninitializedPropertyAccessException, and it keeps referring to a
         * dismissed instance until a new one replaces it.
         */
        lateinit var getCompareQuizUpdated: GetCompareQuizUpdated
    }

    private var loadingDialog: LoadingDialog? = null
    private val presenter: ComparePresenter = ComparePresenter()
    /**
     * Replaced in onViewCreated from preferences; until then it is an empty UserDetails.
     */
    private var dataUser = UserDetails()
    /**
     * Holds the quiz being compared; loginSuccessAnswer sets flags on its questions and answers in
     * place, and setRecycleView reads only from it.
     */
    private var quizList = QuizDetails()
    /**
     * Parallel lists filled by loginSuccessAnswer: index i of questionList and answerList holds
     * one question id and the opponent's chosen answer id for it.
     */
    private val questionList = arrayListOf<String>()
    private val answerList = arrayListOf<String>()
    /**
     * Same pairing as above, for each question id and its correct answer id.
     */
    private val correctquestionList = arrayListOf<String>()
    private val correctanswerList = arrayListOf<String>()
    /**
     * Optional; onDismiss forwards to it, and only when it is set does onDismiss also notify the
     * parent screen.
     */
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Redraws the header for a new quiz and requests the opponent's answers again, reusing
     * dataUser from onViewCreated, so it relies on onViewCreated having run and on the view still
     * existing, since requireView throws otherwise.
     */
    override fun getUpdate(quiz: QuizDetails) {
        this.quizList = quiz

        // A full name is shown only when both parts are present; first "Ana" with a null last name
        // falls back to username.
        if (dataUser.first_name != null && dataUser.last_name != null) {
            requireView().findViewById<TextView>(R.id.tvName).text = "" + dataUser.first_name + " " + dataUser.last_name
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = dataUser.username
        }

        // A non-empty picture URL is loaded circle-cropped and the placeholder layout rlUser is
        // hidden; a null or empty one shows the placeholder instead.
        if (dataUser.picture != null) {
            if (dataUser.picture!!.isNotEmpty()) {
                Glide.with(this).load(dataUser.picture).apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivUser))
                requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
        }

        // String concatenation turns a null field into the text "null", so a missing myPosition
        // shows "#null", while a position of 3 shows "#3".
        requireView().findViewById<TextView>(R.id.tvRank).text = "#" + this.quizList.myPosition
        requireView().findViewById<TextView>(R.id.tvTrophy).text = "" + this.quizList.myScore
        requireView().findViewById<TextView>(R.id.tvOpName).text = "" + this.quizList.opName

        if (quizList.opImage != null) {
            if (quizList.opImage!!.isNotEmpty()) {
                Glide.with(this).load(quizList.opImage).apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivOpUser))
                requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvOpRank).text = "#" + this.quizList.opRank
        requireView().findViewById<TextView>(R.id.tvOpTrophy).text = "" + this.quizList.opPrice
        // The three profile values are passed through unchanged as request parameters; each !!
        // throws NullPointerException when the stored profile lacks it, as does a null quiz_id.
        val params = HashMap<String, String>()
        params["Policy"] = dataUser.answers_urls_policy!!
        params["Signature"] = dataUser.answers_urls_signature!!
        params["Key-Pair-Id"] = dataUser.key_pair_id!!
        presenter.getAnswerQuizzes(params, this.quizList.quiz_id!!, this.quizList.opUserId)
    }

    /**
     * The list is still drawn from quizList, with whatever flags it already carries, and with
     * answersMarked false.
     */
    override fun loginSuccessAnswer(isSuccess: Boolean) {
        setRecycleView(false)
    }

    /**
     * When isSuccess is false nothing is redrawn. user_answers maps question id to the chosen
     * answer id. getJSONObject throws if it is missing, outside the try below.
     */
    override fun loginSuccessAnswer(body: JsonObject, isSuccess: Boolean) {
        if (isSuccess) {
            val obj: JSONObject
            val jsonArray: JSONArray
            // Round-trips the Gson object through its text so org.json can iterate its keys.
            val jsonObject: JSONObject = JSONObject(body.toString())
            obj = jsonObject.getJSONObject("user_answers")
            val itr = obj.keys()
            // Cleared first so a repeated response does not append to the previous pairs.
            questionList.clear()
            answerList.clear()
            while (itr.hasNext()) {
                val key = itr.next()
                Log.e("key==", "" + key)
                questionList.add(key)
                val value = obj.optString(key)
                answerList.add(value)
                Log.e("value==", "" + value)
            }
            jsonArray = jsonObject.get("answers") as JSONArray
            // mark the questions and answers the opponent attempted
            for (i in questionList.indices) {
                // Each pair is matched by id; the breaks stop at the first matching question and
                // answer, and a question id not in the quiz is ignored. For {"q2": "a5"} only
                // question q2 and its answer a5 get opattempted set.
                for (j in quizList.questions!!.indices) {
                    if (quizList.questions!![j].question_id == questionList[i]) {
                        quizList.questions!![j].opattempted = true
                        for (k in quizList.questions!![j].answers.indices) {
                            if (quizList.questions!![j].answers[k].answer_id == answerList[i]) {
                                quizList.questions!![j].answers[k].opattempted = true
                                break
                            }
                        }
                        break
                    }
                }
            }

            // Any exception in this block, including the !! on a null correct_answers, falls to
            // the catch, which still draws the list but with answersMarked false; the opponent
            // flags set above stay on quizList.
            try {
                // correct_answers is parsed from its string form and must be a JSON object keyed
                // by question id, or the constructor throws and the catch below runs.
                val obj = JSONObject(quizList.correct_answers!!.toString())
                val itr = obj.keys()
                correctquestionList.clear()
                correctanswerList.clear()
                while (itr.hasNext()) {
                    val key = itr.next()
                    Log.e("key==", "" + key)
                    correctquestionList.add(key)
                    val value = obj.optString(key)
                    correctanswerList.add(value)
                    Log.e("value==", "" + value)
                }
                // Same matching as for the opponent, but setting opcorrectattempted on the
                // question and on its correct answer.
                for (i in correctquestionList.indices) {
                    for (j in quizList.questions!!.indices) {
                        if (quizList.questions!![j].question_id == correctquestionList[i]) {
                            quizList.questions!![j].opcorrectattempted = true
                            for (k in quizList.questions!![j].answers.indices) {
                                if (quizList.questions!![j].answers[k].answer_id == correctanswerList[i]) {
                                    quizList.questions!![j].answers[k].opcorrectattempted = true
                                    break
                                }
                            }
                            break
                        }
                    }
                }
                setRecycleView(true)
            } catch (e: Exception) {
                e.printStackTrace()
                setRecycleView(false)
            }
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The parent callback runs inside let, so without a listener set through setOnDismissListener
     * neither ScoreboardFragment nor FriendFragment is told. arguments!! throws if the fragment
     * was created without arguments; a missing "compareOpen" key counts as false and goes to
     * FriendFragment.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismissListener?.let { it.onDismiss(dialog)
            if (arguments!!.getBoolean("compareOpen", false)) {
                ScoreboardFragment.updateCompare.updateCompare(false)
            } else {
                FriendFragment.updateCompare.updateCompare(false)
            }
        }
    }

    interface EditNameDialogListener {
        fun onFinishEditDialog(inputText: Int, position: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_compare, container, false)
    }

    /**
     * Builds a title-less Dialog using DialogAnimation for both its theme and window animations;
     * DialogFragment puts the view from onCreateView into it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.DialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        return dialog
    }

    /**
     * The presenter and the static handle are set up before the request is sent, and quizList and
     * dataUser are loaded before the header code reads them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context);
        presenter.attachView(this)
        getCompareQuizUpdated = this

        requireView().findViewById<ImageView>(R.id.ivCross).setOnClickListener {
            dialog.dismiss()

        }

        // Each !! throws NullPointerException if getOBJFromJSON or getObject returns null, and
        // arguments!! throws when no arguments were given.
        quizList = getOBJFromJSON(activity!!, arguments!!.getString("listData"), QuizDetails::class.java)!!
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!

        // Mirrors the header code in getUpdate, so the two stay in step only if edited together.
        if (dataUser.first_name != null && dataUser.last_name != null) {
            requireView().findViewById<TextView>(R.id.tvName).text = "" + dataUser.first_name + " " + dataUser.last_name
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = dataUser.username
        }

        if (dataUser.picture != null) {
            if (dataUser.picture!!.isNotEmpty()) {
                Glide.with(this).load(dataUser.picture).apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivUser))
                requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvRank).text = "#" + quizList.myPosition
        requireView().findViewById<TextView>(R.id.tvTrophy).text = "" + quizList.myScore
        requireView().findViewById<TextView>(R.id.tvOpName).text = "" + quizList.opName

        if (quizList.opImage != null) {
            if (quizList.opImage!!.isNotEmpty()) {
                Glide.with(this).load(quizList.opImage).apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivOpUser))
                requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.ivOpUser).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOpUser).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvOpRank).text = "#" + quizList.opRank
        requireView().findViewById<TextView>(R.id.tvOpTrophy).text = "" + quizList.opPrice
        val params = HashMap<String, String>()
        params["Policy"] = dataUser.answers_urls_policy!!
        params["Signature"] = dataUser.answers_urls_signature!!
        params["Key-Pair-Id"] = dataUser.key_pair_id!!
        presenter.getAnswerQuizzes(params, quizList.quiz_id!!, quizList.opUserId)
    }

    /**
     * Builds fresh Question and Answer copies for the adapter, so quizList is not changed here.
     * answersMarked is passed to the adapter and is true only when the opponent's and the correct
     * answers were both applied.
     */
    private fun setRecycleView(answersMarked: Boolean) {
        try {
            // These locals shadow the fields questionList and answerList, which this method leaves
            // untouched.
            val questionList = arrayListOf<Question>()
            for (i in quizList.questions!!.indices) {
                val question = Question()
                question.points = quizList.questions!![i].points
                question.question = quizList.questions!![i].question
                question.question_id = quizList.questions!![i].question_id
                question.type = quizList.questions!![i].type
                question.image = quizList.questions!![i].image
                question.attempted = quizList.questions!![i].attempted
                question.correctattempted = quizList.questions!![i].correctattempted
                question.opattempted = quizList.questions!![i].opattempted
                question.opcorrectattempted = quizList.questions!![i].opcorrectattempted
                val pickedAnswers = arrayListOf<Answer>()
                // Rebuilt per question and filled only from pickedAnswers, so each question shows
                // at most two answers.
                var answerList = arrayListOf<Answer>()
                for (j in quizList.questions!![i].answers.indices) {
                    // A new Answer is made on each pass but added only when the user's attempted
                    // flag is set; the opponent check below works the same way with opattempted.
                    val userPick = Answer()
                    if (quizList.questions!![i].answers[j].attempted) {
                        userPick.answer_id = quizList.questions!![i].answers[j].answer_id
                        userPick.text = quizList.questions!![i].answers[j].text
                        userPick.image = quizList.questions!![i].answers[j].image
                        userPick.attempted = quizList.questions!![i].answers[j].attempted
                        userPick.correctattempted = quizList.questions!![i].answers[j].correctattempted
                        userPick.opattempted = quizList.questions!![i].answers[j].opattempted
                        userPick.opcorrectattempted = quizList.questions!![i].answers[j].opcorrectattempted
                        pickedAnswers.add(userPick)
                    }

                    val opponentPick = Answer()
                    if (quizList.questions!![i].answers[j].opattempted) {
                        opponentPick.answer_id = quizList.questions!![i].answers[j].answer_id
                        opponentPick.text = quizList.questions!![i].answers[j].text
                        opponentPick.image = quizList.questions!![i].answers[j].image
                        opponentPick.attempted = quizList.questions!![i].answers[j].attempted
                        opponentPick.correctattempted = quizList.questions!![i].answers[j].correctattempted
                        opponentPick.opattempted = quizList.questions!![i].answers[j].opattempted
                        opponentPick.opcorrectattempted = quizList.questions!![i].answers[j].opcorrectattempted
                        pickedAnswers.add(opponentPick)
                    }

                }
                // the user's own answer goes first, the opponent's second
                try {
                    // Each answer was copied once if the user picked it and again if the opponent
                    // picked it, in answer order, so both picks of one answer give two entries.
                    // Reordering puts the user's pick first, e.g. [B(opponent), A(user)] becomes
                    // [A, B]. Only the first two entries are used. With one entry, the user's or
                    // the opponent's, just that entry is shown.
                    if (pickedAnswers.size > 0) {
                        if (pickedAnswers[0].attempted) {
                            answerList.add(pickedAnswers[0])
                            if (pickedAnswers.size > 1) answerList.add(pickedAnswers[1])
                        } else {
                            if (pickedAnswers.size > 1) answerList.add(pickedAnswers[1])
                            answerList.add(pickedAnswers[0])
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                question.answers.addAll(answerList)

                questionList.add(question)
            }
            // The layout manager and adapter are replaced on each call, so every response redraws
            // the whole list; exceptions here, such as requireView after the view is gone, are
            // caught and printed.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = CompareQuestionAdapter(requireContext(), questionList, answersMarked)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the presenter and hides the loading dialog when the fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    /**
     * Shows or hides the LoadingDialog created in onViewCreated; before that it is null and the
     * call does nothing.
     */
    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess(terms: Terms) {

    }

    /**
     * The safe call skips the error display when the fragment has no context.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        // The snackbar is anchored on the close button view; requireView throws if the view has
        // been destroyed.
        requireView().findViewById<ImageView>(R.id.ivCross).showSnack(getString(R.string.error_api_failure))
    }
}
