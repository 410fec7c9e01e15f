/*
 * Shows one quiz's leaderboard of friends. init() asks FriendPresenter for the board, using the
 * Policy, Signature, Key-Pair-Id and user id from the stored profile; the presenter answers
 * through setLoading, loginSuccess, loginError and loginFailure. loginSuccess fills the current
 * user's header row, fills the RecyclerView and sends totals to CompletedlFragment.updateData.
 * openFragment shows CompareFragment and sets compareOpen, so each later reply sends refreshed
 * values to CompareFragment. The companion fields hold the latest instance, so other screens can
 * start a refetch or change compareOpen, but only after init() has run.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.friends

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.interfaces.CallApi
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.scoreboard.FriendScoreboard
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment
import com.Galvovik.ui.homeActivity.fragment.completed.compare.CompareFragment
import com.Galvovik.ui.homeActivity.fragment.completed.myAnswer.MyAnswerFragment
import com.Galvovik.ui.homeActivity.interfaces.OpenCompareFragment
import com.Galvovik.ui.homeActivity.interfaces.UpdateCompare
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

class FriendFragment() : Fragment(),
    FriendContract.View, CallApi, OpenCompareFragment, UpdateCompare {

    // The values are kept in the arguments, so the framework can re-create this fragment through
    // the no-argument constructor.
    constructor(quizId: String, completeGame: Boolean, gameStatuss: Int) : this() {
        arguments = Bundle().apply { putString("quizId", quizId); putBoolean("completeGame", completeGame); putInt("gameStatuss", gameStatuss) }
    }

    /**
     * The `!!` throws if the fragment was built without arguments, for example through the bare
     * constructor with nothing set afterwards.
     */
    val quizId: String get() = arguments!!.getString("quizId")!!
    /**
     * The setter writes back into the arguments, so a value set by apiCallApi survives when the
     * framework re-creates the fragment.
     */
    var completeGame: Boolean
        get() = arguments!!.getBoolean("completeGame")
        set(value) = arguments!!.putBoolean("completeGame", value)
    /**
     * Read only once, in init(), where it is copied into gameStatus; apiCallApi can change
     * gameStatus after that.
     */
    val gameStatuss: Int get() = arguments!!.getInt("gameStatuss")

    private var loadingDialog: LoadingDialog? = null
    /**
     * Attached in init() and detached in onDestroyView, so it reports only to a view that exists.
     */
    private val presenter = FriendPresenter()
    private var dataUser = UserDetails()
    /**
     * Holds the current user's score and position, taken from the last reply; they go out as
     * myScore and myPosition.
     */
    private var score = ""
    private var winnings = ""
    private var positions = ""
    private var gameStatus = 0
    /**
     * name, image, rank, price and userId hold the friend being compared. rank holds that friend's
     * position and price holds their score, taken from the board.
     */
    private var name = ""
    private var image = ""
    private var rank = ""
    private var price = ""
    private var userId = ""
    /**
     * Set to true by openFragment and changed by updateCompare. While it is true, each reply or
     * error also updates CompareFragment.
     */
    private var compareOpen = false

    companion object {
        /**
         * Both point to the latest instance that ran init(). Reading them before any init() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var callApi: CallApi
        lateinit var updateCompare: UpdateCompare
    }

    override fun updateCompare(compare: Boolean) {
        compareOpen = compare
    }

    override fun openFragment(names: String, images: String, ranks: Int, prices: Int, userIds: String) {
        // Does nothing when gameStatus is 1.
        if (gameStatus != 1) {
            var quizList = QuizDetails()
            compareOpen = true
            quizList =
                MyAnswerFragment.getQuizDetail.getDetail()
            quizList.opName = names
            quizList.opImage = images
            quizList.opRank = "" + ranks
            quizList.opPrice = prices.toString() + ""
            quizList.opUserId = userIds
            quizList.myScore = score
            quizList.myPosition = positions
            name = names
            image = images
            rank = ranks.toString() + ""
            price = prices.toString() + ""
            userId = userIds
            val compareFragment = CompareFragment()
            val bundle = Bundle()
            // The detail object goes to the dialog as a JSON string. The dialog gets compareOpen
            // as false, whatever this fragment's own flag holds.
            bundle.putString("listData", activity!!.getJSONFromOBJ(quizList))
            bundle.putBoolean("completeGame", completeGame)
            bundle.putBoolean("compareOpen", false)
            compareFragment.arguments = bundle
            compareFragment.show(activity!!.supportFragmentManager, "compare")
            compareFragment.setOnDismissListener {

            }
        }
    }

    /**
     * Refetches the board for a new completeGame and gameStatus. It uses the same request as
     * init(), so init() must have loaded dataUser first.
     */
    override fun apiCallApi(completeGame: Boolean, gameStatus: Int) {
        this.completeGame = completeGame
        this.gameStatus = gameStatus
        // Any nonzero answer index is lowered by one, and 0 stays 0. For example, 3 is sent as 2
        // and 0 is sent as 0.
        var answer = MyAnswerFragment.getAnswerQuestion.getAnswer()
        if (answer == 0) {
            answer = 0
        } else
            answer--
        val params: HashMap<String, String> = HashMap()
        // Each `!!` throws if the stored profile lacks that value.
        params["Policy"] = dataUser.user_urls_policy!!
        params["Signature"] = dataUser.user_urls_signature!!
        params["Key-Pair-Id"] = dataUser.key_pair_id!!
        presenter.getFriendLeaderBoard(params, true, dataUser.user_id!!, quizId, answer)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_myanswer, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context: Context = view.context
        // Made before init(), because init() starts the request, and the presenter may call
        // setLoading right away.
        loadingDialog = LoadingDialog(context)

        init()
    }

    private fun init() {
        gameStatus = gameStatuss
        // Registers this instance for other screens before the request starts.
        callApi = this
        updateCompare = this

        // A stored profile is required; if none is stored, this throws.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        presenter.attachView(this)
        var answer = MyAnswerFragment.getAnswerQuestion.getAnswer()
        if (answer == 0) {
            answer = 0
        } else
            answer--
        val params: HashMap<String, String> = HashMap()
        params["Policy"] = dataUser.user_urls_policy!!
        params["Signature"] = dataUser.user_urls_signature!!
        params["Key-Pair-Id"] = dataUser.key_pair_id!!
        presenter.getFriendLeaderBoard(params, true, dataUser.user_id!!, quizId, answer)
    }

    // Replies that arrive while the view is gone, as when another screen replaces this one and
    // keeps it on the back stack, are dropped. init() attaches again with the new view.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    /**
     * Hides the dialog, so it does not stay on screen after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        // This is a no-op before onViewCreated has created the dialog.
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginError(apiError: ResponseBody?, errorCode: Int) {
        context?.run { displayApiError(this, apiError, errorCode) }
        try {
            // On an error, the compare screen still gets the last known values from the previous
            // reply. Any exception while building or sending them is printed and then ignored.
            if (compareOpen) {
                var quizList = QuizDetails()
                quizList =
                    MyAnswerFragment.getQuizDetail.getDetail()
                quizList.opName = name
                quizList.opImage = image
                quizList.opRank = "" + rank
                quizList.opPrice = price + ""
                quizList.opUserId = userId
                quizList.myScore = score
                quizList.myPosition = positions
                CompareFragment.getCompareQuizUpdated.getUpdate(
                    quizList
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun loginFailure() {
        showSnack(
            view!!.findViewById(R.id.recyclerView) as RecyclerView,
            getString(R.string.error_api_failure)
        )
    }

    override fun loginSuccess(list: ArrayList<FriendScoreboard>) {
        // The first pass runs only while comparing. It refreshes the chosen friend's fields,
        // matched by userId, and the current user's score and position. Every row needs a non-null
        // user_id, or `!!` throws.
        if (compareOpen) {
            for (i in list.indices) {
                if (userId == list[i].user_id!!) {
                    // If the username is null or empty, the name falls back to first_name and
                    // last_name joined by a space.
                    name = if (list[i].username != null && list[i].username!!.isNotEmpty())
                        list[i].username!!
                    else
                        list[i].first_name.toString() + " " + list[i].last_name!!
                    if (list[i].picture != null) {
                        image = list[i].picture!!
                    }
                    rank = "" + list[i].position
                    price = "" + list[i].score
                }
                if (list[i].user_id!! == dataUser.user_id!!) {
                    positions = "" + list[i].position
                    score = "" + list[i].score
                }
            }
        }
        // The second pass fills the header from the current user's row and shows it. If the list
        // has no such row, the header stays in its previous state.
        for (i in list.indices) {
            if (list[i].user_id!! == dataUser.user_id!!) {
                view!!.findViewById<RelativeLayout>(R.id.rvMain).visibility = View.VISIBLE
                score = "" + list[i].score
                positions = "" + list[i].position
                if (completeGame) {
                    // The label divides winnings by 100 before formatting with two decimals. The
                    // winnings field keeps the value as it is, formatted to two decimals, and that
                    // value goes to the "-2" update below.
                    val df = DecimalFormat("0.00")
                    winnings = df.format(list[i].winnings)
                    view!!.findViewById<TextView>(R.id.tvPrice).text =
                        "$" + df.format(list[i].winnings!! / 100)
                } else {
                    view!!.findViewById<TextView>(R.id.tvPrice).text =
                        "\$TBD"
                }
                view!!.findViewById<TextView>(R.id.tvRank).text = "" + list[i].score
                if (list[i].username != null && list[i].username!!.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvName).text = list[i].username
                } else {
                    view!!.findViewById<TextView>(R.id.tvName).text =
                        list[i].first_name.toString() + " " + list[i].last_name
                }
                view!!.findViewById<TextView>(R.id.tvIndex).text =
                    "#" + list[i].position
                // If there is a picture, it is loaded with a circle crop and the rlUser view is
                // hidden. Otherwise rlUser is shown in place of the image.
                if (list[i].picture != null && list[i].picture!!.isNotEmpty()) {
                    Glide.with(this)
                        .load(list[i].picture!!)
                        .apply(RequestOptions.circleCropTransform()).into(view!!.findViewById<ImageView>(R.id.ivUser))
                    view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
                }
                // Sends score, winnings, position and the number of entries on the board.
                CompletedlFragment.updateData.updateData(
                    list[i].score.toString() + "",
                    "" + list[i].winnings,
                    "" + list[i].position,
                    "" + list.size
                )
            }
        }

        // The layout manager and adapter are set again on every reply. The adapter gets this
        // fragment, the current user id and completeGame.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            FriendAdapter(context!!, list, this, dataUser.user_id!!, completeGame)

        // Always sent, even if the current user was not found. In that case, winnings still holds
        // the previous value, or "" if none has been set.
        CompletedlFragment.updateData.updateData("-2", "" + winnings, "", "")

        try {
            // Uses the values the first pass just refreshed, so the comparison shows the new
            // scores and positions.
            if (compareOpen) {
                var quizList = QuizDetails()
                quizList =
                    MyAnswerFragment.getQuizDetail.getDetail()
                quizList.opName = name
                quizList.opImage = image
                quizList.opRank = "" + rank
                quizList.opPrice = price + ""
                quizList.opUserId = userId
                quizList.myScore = score
                quizList.myPosition = positions
                CompareFragment.getCompareQuizUpdated.getUpdate(
                    quizList
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
