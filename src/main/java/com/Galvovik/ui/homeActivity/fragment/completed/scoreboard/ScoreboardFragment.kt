/*
 * Shows a paged leaderboard for one quiz, filtered by the answer chosen on the answers screen, and
 * pins the signed-in user's own row in a header above the list. init() and apiCallApi() start
 * again from page 1, and scrolling asks the presenter for later pages. Each reply lands in
 * loginSuccess(list), which merges rows into listArray, the list the adapter shares. Tapping a row
 * calls openFragment(), which opens a comparison dialog. While compareOpen is set, every reply or
 * error also pushes the refreshed opponent and own figures to that dialog, and the companion
 * fields let other screens trigger a reload or change that state.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import android.os.Bundle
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
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment
import com.Galvovik.ui.homeActivity.fragment.completed.compare.CompareFragment
import com.Galvovik.ui.homeActivity.fragment.completed.myAnswer.MyAnswerFragment
import com.Galvovik.ui.homeActivity.interfaces.OpenCompareFragment
import com.Galvovik.ui.homeActivity.interfaces.UpdateCompare
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.showSnack
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_myanswer.*

import okhttp3.ResponseBody

class ScoreboardFragment() : Fragment(), ScoreboardContract.View, CallApi, OpenCompareFragment, UpdateCompare {

    // The values are kept in the arguments, so the framework can re-create this fragment through
    // the no-argument constructor.
    constructor(quizId: String, completeGame: Boolean, gameStatuss: Int) : this() {
        arguments = Bundle().apply { putString("quizId", quizId); putBoolean("completeGame", completeGame); putInt("gameStatuss", gameStatuss) }
    }

    /**
     * Read from the arguments on each access; with no arguments or no quizId, the !! throws.
     */
    val quizId: String get() = arguments!!.getString("quizId")!!
    /**
     * The setters write back into the arguments, so values changed by apiCallApi also survive
     * re-creation.
     */
    var completeGame: Boolean
        get() = arguments!!.getBoolean("completeGame")
        set(value) = arguments!!.putBoolean("completeGame", value)
    var gameStatuss: Int
        get() = arguments!!.getInt("gameStatuss")
        set(value) = arguments!!.putInt("gameStatuss", value)
    private var loadingDialog: LoadingDialog? = null
    private val presenter = ScoreboardPresenter()
    private var dataUser= UserDetails()
    private var pageNo = 1
    /**
     * The last mapped answer filter used for a request; scroll paging compares against it to
     * decide whether to append or restart.
     */
    private var answerChange = 1
    private val limit = 50
    /**
     * This same instance is handed to ScoreboardAdapter, so the code only clears it and appends to
     * it; the adapter sees the changes after notifyDataSetChanged.
     */
    private var listArray= ArrayList<LeaderBoard>()
    /**
     * Becomes true only after a full page of limit rows arrives; the scroll listener clears it
     * when it requests the next page, so a burst of scroll events starts one request.
     */
    private var moreData = false
    private var score: String = ""
    private var positions: String = ""
    /**
     * When false, the next reply is appended to listArray instead of replacing it.
     */
    private var listClearAllowed = true

    /**
     * These describe the opponent in the comparison dialog; openFragment sets them, and each reply
     * refreshes them while compareOpen is true.
     */
    private var name: String = ""
    private var image: String = ""
    private var rank: String = ""
    private var price: String = ""
    private var userId: String = ""
    private var compareOpen: Boolean = false
    private var gameStatus: Int=0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_myanswer, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here with the view's context, so setLoading calls made before the view exists do
        // nothing.
        loadingDialog = LoadingDialog(view.context)

        init()
    }

    private fun init() {
        gameStatus=gameStatuss
        // Points the companion fields at this instance so other screens can reach its apiCallApi
        // and updateCompare.
        callApi = this
        updateCompare = this

        // Needs a stored profile holding the three signed-URL values; if the profile or any of the
        // values is missing, a !! throws.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        presenter.attachView(this)

        val param: HashMap<String, String> = HashMap()
        param["Policy"] = dataUser.quiz_urls_policy!!
        param["Signature"] = dataUser.quiz_urls_signature!!
        param["Key-Pair-Id"] = dataUser.key_pair_id!!
        // A getAnswer() of 0 stays 0 and any other value drops by one, so 0 and 1 both map to 0,
        // and 3 maps to 2.
        var answer = MyAnswerFragment.getAnswerQuestion.getAnswer()
        if (answer == 0) {
            answer = 0
        } else {
            answer -= 1
        }
        answerChange = answer
        listClearAllowed = true
        Log.e("score init answer===", "==$answer")

        pageNo = 1
        // When the mapped answer is 0, this first request sends -1 instead of 0, as do the later
        // pages and refreshes, so that every page comes from the same query.
        if (answer==0){
            presenter.getScoreboard(param, true, quizId, -1, pageNo)
        }else{
            presenter.getScoreboard(param, true, quizId, answer, pageNo)

        }
    }

    // Replies that arrive while the view is gone, as when another screen replaces this one and
    // keeps it on the back stack, are dropped. init() attaches again with the new view.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches again here and switches off the loading dialog, so it is not left showing after
        // the fragment goes away.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccessQuizDetail(body: QuizDetails, position: Int) {

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // context is null once the fragment is detached, and then the error is not shown.
        context?.let { displayApiError(it, errorBody, statusCode) }

        // On error the comparison dialog still receives the last known figures, that is, the
        // opponent and own rank from before the failed request.
        try {
            if (compareOpen) {
                var quizData = QuizDetails()
                quizData = MyAnswerFragment.getQuizDetail.getDetail()
                quizData.opName = name
                quizData.opImage = image
                quizData.opRank = "" + rank
                quizData.opPrice = "" + price
                quizData.opUserId = userId
                quizData.myScore = score
                quizData.myPosition = positions
                CompareFragment.getCompareQuizUpdated.getUpdate(quizData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun loginFailure() {
        showSnack(recyclerView, getString(R.string.error_api_failure))
    }

    override fun loginSuccess(quizList: ArrayList<QuizItem>, isLogin: Boolean) {

    }

    override fun loginSuccess(list: ArrayList<LeaderBoard>) {
        // Page 1 replies replace the list. Later pages are appended, skipping any row already
        // present by LeaderBoard equality, so overlapping rows are not shown twice.
        if (listClearAllowed) {
            listArray.clear()
        }
        for (k in list.indices) {
            if (!listArray.contains(list[k])) {
                listArray.add(list[k])
            }
        }

        if (compareOpen) {

            // Refreshes the opponent's name, picture, position and score, and the user's own
            // position and score, from the merged list; the name falls back to first plus last
            // name when username is null or empty.
            for (i in listArray.indices) {
                if (userId == listArray[i].user_id!!) {
                    name = if (listArray[i].username != null && listArray[i].username!!.isNotEmpty()) {
                        listArray[i].username!!
                    } else {
                        listArray[i].first_name + " " + listArray[i].last_name!!
                    }
                    if (listArray[i].picture != null) {
                        image = listArray[i].picture!!
                    }
                    rank = "" + listArray[i].position
                    price = "" + listArray[i].score
                }
                if (listArray[i].user_id!! == dataUser.user_id!!) {
                    positions = "" + listArray[i].position
                    score = "" + listArray[i].score
                }
            }
        }

        // Page 1 builds a new layout manager and adapter and hooks up scroll paging; later pages
        // only notify the existing adapter.
        if (pageNo == 1) {
            setupHomeRecycler()
        } else {
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
        // A full page means more results may follow
        if (list.size == limit) {
            // Example: after a first full page of 50 rows, pageNo becomes 50 / 50 + 1 = 2; after
            // two full pages with no repeats, 100 rows give 3.
            pageNo = listArray.size / limit + 1
            moreData = true
        } else {
            moreData = false
        }
        // Fills the header from the user's own row; rvMain becomes visible only when that row is
        // among the pages loaded so far.
        val size = listArray.size
        for (i in 0 until size) {
            if (listArray[i].user_id!! == dataUser.user_id!!) {

                rvMain.visibility = View.VISIBLE
                score = "" + listArray[i].score
                positions = "" + listArray[i].position

                // Once the game is complete, winnings are divided by 100 and shown with two
                // decimals; before that, the header shows $TBD.
                if (completeGame) {
                    val precision = DecimalFormat("0.00")
                    tvPrice.text = "$"+ precision.format(listArray[i].winnings!!/100)
                } else {
                    tvPrice.text="\$TBD"
                }
                tvRank.text= "" + listArray[i].score
                tvName.text = if (listArray[i].username != null && listArray[i].username!!.isNotEmpty()) {
                    listArray[i].username
                } else {
                    listArray[i].first_name + " " + listArray[i].last_name
                }
                tvIndex.text="#"+listArray[i].position
                if (listArray[i].picture != null && listArray[i].picture!!.isNotEmpty()) {
                    Glide.with(this).load(listArray[i].picture!!)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivUser)
                    ivUser.visibility = View.VISIBLE
                    rlUser.visibility = View.GONE
                } else {
                    ivUser.visibility = View.GONE
                    rlUser.visibility = View.VISIBLE
                }
                try {
                    // Sends score, winnings, position and the number of rows loaded so far, not a
                    // server total, to the completed screen; a failure there is printed, and the
                    // header filled above stays as it is.
                    CompletedlFragment.updateData.updateData(
                        "" + listArray[i].score,
                        "" + listArray[i].winnings,
                        "" + listArray[i].position,
                        "" + listArray.size
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Pushes the refreshed opponent and own figures into the open comparison dialog, starting
        // from the quiz detail that MyAnswerFragment provides.
        try {
            if (compareOpen) {
                    var quizData = QuizDetails()
                    quizData = MyAnswerFragment.getQuizDetail.getDetail()
                    quizData.opName = name
                    quizData.opImage = image
                    quizData.opRank = "" + rank
                    quizData.opPrice = "" + price
                    quizData.opUserId = userId
                    quizData.myScore = score
                    quizData.myPosition = positions
                    CompareFragment.getCompareQuizUpdated.getUpdate(quizData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupHomeRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        // The adapter receives listArray itself, the user's id and the completeGame value current
        // at page 1; context and user_id are forced with !!.
        recyclerView.adapter = ScoreboardAdapter(
            context!!,
            listArray,
            this,
            dataUser.user_id!!,
            completeGame
        )
        recyclerViewSrollPaging()
    }

    companion object{
        /**
         * These hold the most recently initialised instance; init() sets them, so a call made
         * before any init() throws for an uninitialised lateinit.
         */
        lateinit var callApi: CallApi
        lateinit var updateCompare: UpdateCompare
    }
    /**
     * Reloads from page 1 with a cleared list for the current answer filter, and stores the new
     * game state in the arguments, so the header and the page 1 adapter use the new completeGame.
     */
    override fun apiCallApi(gameCompleted: Boolean,gameStatuss:Int) {
        this.gameStatuss=gameStatuss
        var answer = MyAnswerFragment.getAnswerQuestion.getAnswer()
        if (answer == 0) {
            answer = 0
        } else {
            answer -= 1
        }
        // Both branches restart at page 1 with a cleared list; the second also records the new
        // filter so that scroll paging treats it as current.
        if (answerChange == answer) {
            listClearAllowed = true
            pageNo = 1
        } else {
            answerChange = answer
            listClearAllowed = true
            pageNo = 1
        }

        this.completeGame=gameCompleted

        val param: HashMap<String, String> = HashMap()
        param["Policy"] = dataUser.quiz_urls_policy!!
        param["Signature"] = dataUser.quiz_urls_signature!!
        param["Key-Pair-Id"] = dataUser.key_pair_id!!
        Log.e("score apiCallApi answer===", "==$answer")
        presenter.getScoreboard(param, true, quizId, if (answer == 0) -1 else answer, pageNo)
    }


    private fun recyclerViewSrollPaging() {
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // onScrolled fires on every scroll step, so moreData decides whether a request goes
            // out at all.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreData) {
                    var answer = MyAnswerFragment.getAnswerQuestion.getAnswer()
                    if (answer == 0) {
                        answer = 0
                    } else {
                        answer -= 1
                    }
                    // If the filter matches the last request, the next page is appended; a changed
                    // filter restarts at page 1 and clears the list.
                    if (answerChange == answer) {
                        listClearAllowed = false
                    } else {
                        answerChange = answer
                        listClearAllowed = true
                        pageNo = 1
                    }
                    val param: HashMap<String, String> = HashMap()
                    param["Policy"] = dataUser.quiz_urls_policy!!
                    param["Signature"] = dataUser.quiz_urls_signature!!
                    param["Key-Pair-Id"] = dataUser.key_pair_id!!
                    Log.e("score recyclerViewSrollPaging answer===", "==$answer")
                    presenter.getScoreboard(param, false, quizId, if (answer == 0) -1 else answer, pageNo)
                    moreData = false
                }
            }

        })
    }

    override fun setProgress(isLoading: Boolean) {
        // progressBar is reached through the fragment's view, so a call made when there is no view
        // throws; that is caught and printed.
        try {
            if (isLoading) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun openFragment(names: String, images: String, ranks: Int, prices: Int, userIds: String) {
        // A gameStatuss of 1 keeps the comparison dialog closed; any other value opens it.
        if (gameStatuss!=1){
            compareOpen = true
            var quizData = QuizDetails()
            quizData = MyAnswerFragment.getQuizDetail.getDetail()
            quizData.opName = names
            quizData.opImage = images
            quizData.opRank = "" + ranks
            quizData.opPrice = "" + prices
            quizData.opUserId = userIds
            quizData.myScore = score
            quizData.myPosition = positions
            // Kept so that later scoreboard replies and errors can refresh this opponent in the
            // open dialog.
            name = names
            image = images
            rank = "" + ranks
            price = "" + prices
            userId = userIds

            val compareFragment = CompareFragment()
            val bundle = Bundle()
            // The dialog receives the merged quiz detail as JSON under listData, along with the
            // completeGame and compareOpen flags, and is shown with the tag compare.
            bundle.putString("listData", getJSONFromOBJ(activity!!, quizData))
            bundle.putBoolean("completeGame",completeGame)
            bundle.putBoolean("compareOpen", true)
            compareFragment.arguments = bundle
            compareFragment.show(activity!!.supportFragmentManager, "compare")
            compareFragment.setOnDismissListener {
            }
        }
    }

    override fun updateCompare(compare: Boolean) {
        // Set from outside through the companion updateCompare; once it is false, replies and
        // errors stop pushing figures to CompareFragment.
        this.compareOpen = compare

    }
}
