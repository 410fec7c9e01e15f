/*
 * Shows the signed-in user's quizzes as a list and keeps that list current by polling. The profile
 * stored in PrefsManager supplies the user id and two sets of Policy/Signature/Key-Pair-Id values:
 * the user set fetches the quiz list and the quiz set fetches each quiz's details.
 * ScoreboardPresenter calls back into the View methods. A non-empty list starts one detail request
 * at a time, beginning at index 0, and only after the last detail arrives is the list sorted,
 * labelled, shown and the next poll scheduled five seconds later.
 */
package com.Galvovik.ui.homeActivity.fragment.completed.scoreboard

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getDateFromFormatUtc
import com.Galvovik.utils.setTimeLamp
import com.Galvovik.utils.setTimeLampString
import com.Galvovik.utils.showSnack
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.requireView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.TimeZone

import okhttp3.ResponseBody

class Scoreboard1Fragment : Fragment(), ScoreboardContract.View, OpenFragment {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Working list, cleared and refilled by each quiz-list response. Detail callbacks write into
     * it by index, so its order must stay fixed until the last detail has arrived.
     */
    private val mygamesList = ArrayList<QuizItem>()
    private val presenter = ScoreboardPresenter()
    private var dataUser = UserDetails()
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * fragment. The polling runnable from callAPI runs there.
     */
    private val handler = Handler()
    /**
     * Items handed to ResultAdapter. It is replaced only when the change check finds a difference,
     * and while it is empty no adapter has been built yet.
     */
    private val mygamesListUsed = ArrayList<QuizItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myresult, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        init();
    }

    private fun init() {
        // The stored profile must exist and carry every signing field and the user id; any null
        // here throws through !! before a request is sent.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        presenter.attachView(this)
        val map = HashMap<String, String>()
        map["Policy"] = dataUser.user_urls_policy!!
        map["Signature"] = dataUser.user_urls_signature!!
        map["Key-Pair-Id"] = dataUser.key_pair_id!!
        // Polls from callAPI pass false instead of true here.
        presenter.getMyQuizzes(map, true, dataUser.user_id!!)
        requireView().findViewById<RelativeLayout>(R.id.rlMenu).setOnClickListener({ HomeActivity.showHideMenu.showHideMenu(true) })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
        // A poll that callAPI scheduled does not outlive the fragment.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setProgress(isLoading: Boolean) {
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.let { displayApiError(it, errorBody, statusCode) }
    }

    override fun loginFailure() {
        showSnack(requireView().findViewById<RecyclerView>(R.id.recyclerView), getString(R.string.error_api_failure))
    }

    /**
     * Each call restarts the detail chain from index 0 over the fresh list. For an empty list the
     * loading dialog is closed and no poll is scheduled, so polling stops until the view is
     * created again.
     */
    override fun loginSuccess(quizList: ArrayList<QuizItem>, newApi: Boolean) {
        mygamesList.clear()
        if (quizList.size > 0) {
            requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
            mygamesList.addAll(quizList)

            val map = HashMap<String, String>()
            map["Policy"] = dataUser.quiz_urls_policy!!
            map["Signature"] = dataUser.quiz_urls_signature!!
            map["Key-Pair-Id"] = dataUser.key_pair_id!!
            // Quiz details use the quiz set of signing fields, not the user set. The position
            // comes back in loginSuccessQuizDetail to tell which item to fill.
            presenter.getQuizDetail(map, quizList.get(0).quiz_id!!, 0)
        } else {
            loadingDialog!!.setLoading(false)
            requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
        }
    }

    override fun loginSuccess(quizList: ArrayList<LeaderBoard>) {
    }

    /**
     * Fills one item, then either requests the next index or, on the last, finishes the list.
     * Example with three quizzes: details for 0 request 1, details for 1 request 2, and only
     * position 2 sorts and shows the list. A failed detail request ends in loginError or
     * loginFailure, which schedule nothing, so both the chain and polling stop there.
     */
    override fun loginSuccessQuizDetail(body: QuizDetails, position: Int) {
        mygamesList.get(position).lockout_at = body.lockout_at
        mygamesList.get(position).title = body.title
        mygamesList.get(position).sub_title = body.sub_title
        mygamesList.get(position).square_image = body.square_image
        mygamesList.get(position).banner_image = body.banner_image
        mygamesList.get(position).prize_pool = body.prize_pool
        try {
            if (body.closeout_complete != null)
                mygamesList.get(position).closeout_complete = body.closeout_complete!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (position == mygamesList.size - 1) {
            try {
                // Items without a closeout date temporarily get the current time so they can be sorted
                val date: Date = Calendar.getInstance().time
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                // Written in UTC, as the closeouts it is sorted against are.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                for (i in 0 until mygamesList.size) {
                    if (mygamesList.get(i).closeout_complete != null && mygamesList.get(i).closeout_complete!!.length != 0) {
                        mygamesList.get(i).closeout_complete_changed = false
                    } else {
                        mygamesList.get(i).closeout_complete_changed = true
                        mygamesList.get(i).closeout_complete = sdf.format(date)
                    }
                }

                val sdf1: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                try {
                    // First ordering, by lockout_at with the newest first. Collections.sort is
                    // stable, so this order survives as the tie-breaker among equal closeouts in
                    // the next sort. A missing or unparsable lockout_at throws, and the exception
                    // is only logged.
                    Collections.sort(mygamesList, object : Comparator<QuizItem> {
                        override fun compare(o1: QuizItem, o2: QuizItem): Int {
                            return sdf1.parse(o2.lockout_at!!).compareTo(sdf1.parse(o1.lockout_at!!))
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    Collections.sort(mygamesList, object : Comparator<QuizItem> {
                        override fun compare(o1: QuizItem, o2: QuizItem): Int {
                            return sdf1.parse(o1.closeout_complete!!).compareTo(sdf1.parse(o2.closeout_complete!!))
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Sorting closeouts ascending and then reversing gives the newest closeout first,
                // with ties ending up oldest lockout first. Example: closeouts of 09:00 and 11:00
                // plus one missing while the time is 10:00 come out as 11:00, then the missing
                // one, then 09:00.
                Collections.reverse(mygamesList)

                // Placeholder times are cleared again, so the status loop treats these items as
                // having no closeout.
                for (i in 0 until mygamesList.size) {
                    if (mygamesList.get(i).closeout_complete_changed) {
                        mygamesList.get(i).closeout_complete = ""
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Sets each item's status. A closeout already in the past marks the item completed
            // with the completed string. A future closeout, or none at all, leaves the status to
            // setTimeLamp and setTimeLampString, which receive lockout_at and the tvText1 view.
            for (i in 0 until mygamesList.size) {
                if (mygamesList.get(i).closeout_complete!!.trim().length > 0) {
                    val dateComplete = getDateFromFormatUtc(mygamesList.get(i).closeout_complete!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    if (dateComplete!!.before(Calendar.getInstance().time)) {
                        mygamesList.get(i).completed = getString(R.string.completed)
                        mygamesList.get(i).dateCompleted = true
                        mygamesList.get(i).dateBeforeAfter = true
                    } else {
                        mygamesList.get(i).dateCompleted = false
                        mygamesList.get(i).dateBeforeAfter =
                            setTimeLamp(context!!, mygamesList.get(i).lockout_at, requireView().findViewById<TextView>(R.id.tvText1));
                        mygamesList.get(i).completed =
                            setTimeLampString(context!!, mygamesList.get(i).lockout_at, requireView().findViewById<TextView>(R.id.tvText1));

                    }
                } else {
                    mygamesList.get(i).dateCompleted = false
                    mygamesList.get(i).dateBeforeAfter =
                        setTimeLamp(context!!, mygamesList.get(i).lockout_at, requireView().findViewById<TextView>(R.id.tvText1));
                    mygamesList.get(i).completed =
                        setTimeLampString(context!!, mygamesList.get(i).lockout_at, requireView().findViewById<TextView>(R.id.tvText1));

                }

            }
            Log.e("API Call last", "API Call last")
            loadingDialog!!.setLoading(false)
            // Compares the shown list with the fresh one to decide between refreshing the existing
            // adapter and building a new one.
            if (mygamesListUsed.size > 0) {
                var noTransfer: Boolean = true

                // noTransfer stays true only if every compared pair of shown and fetched items is
                // equal, and the first unequal pair ends both loops. With one item on each side
                // this is a plain equality test.
                for (i in 0 until mygamesListUsed.size) {
                    if (!noTransfer)
                        break
                    for (j in 0 until mygamesList.size) {
                        if (!mygamesListUsed.get(i).equals(mygamesList.get(j))) {
                            noTransfer = false
                            break
                        }
                    }
                }

                // Only a difference refills the adapter's list and notifies it. An unchanged
                // result leaves the screen as it is.
                if (!noTransfer) {
                    Log.e("API Call update", "API Call update")
                    mygamesListUsed.clear()
                    mygamesListUsed.addAll(mygamesList)
                    serList(false)
                }
            } else {
                Log.e("API Call new", "API Call new")
                mygamesListUsed.clear()
                mygamesListUsed.addAll(mygamesList)
                serList(true)
            }
            // Scheduled after every finished chain, whether or not the list changed. Each poll
            // therefore starts five seconds after the previous chain ends, not at a fixed rate.
            callAPI()
        } else {
            val map = HashMap<String, String>()
            map["Policy"] = dataUser.quiz_urls_policy!!
            map["Signature"] = dataUser.quiz_urls_signature!!
            map["Key-Pair-Id"] = dataUser.key_pair_id!!
            presenter.getQuizDetail(map, mygamesList.get(position + 1).quiz_id!!, position + 1)
        }
    }

    /**
     * true builds the layout manager and an adapter over mygamesListUsed. false requires that
     * adapter to exist already and tells it the list contents changed.
     */
    private fun serList(flag: Boolean) {
        if (flag) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = ResultAdapter(context!!, this, mygamesListUsed)
        } else {
            // Posted so the notify runs on a later pass of the message queue rather than inside
            // this callback.
            requireView().post {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recyclerView).invalidate()
            }
        }
    }

    /**
     * A one-shot delayed fetch. The loop comes from the detail chain leading back here each time
     * it ends.
     */
    private fun callAPI() {
        Log.e("API Call started", "API Call")
        handler.postDelayed({
            val map = HashMap<String, String>()
            map["Policy"] = dataUser.user_urls_policy!!
            map["Signature"] = dataUser.user_urls_signature!!
            map["Key-Pair-Id"] = dataUser.key_pair_id!!
            presenter.getMyQuizzes(map, false, dataUser.user_id!!)
        }, 5000)
    }


    /**
     * Called through the OpenFragment interface, with this fragment passed to ResultAdapter as its
     * listener.
     */
    override fun openFragment(quizId: String?, showMenu: Boolean, dateAllowed: Boolean, dateComplete: Boolean, liveGame: Boolean, upcomingGame: Boolean) {
        openDetailFragment(quizId, dateAllowed, dateComplete, liveGame, upcomingGame)
        HomeActivity.showMenuBacks.showMenuBacks(false)
    }

    private fun openDetailFragment(quizId: String?, dateAllowed: Boolean, dateComplete: Boolean, liveGame: Boolean, upcomingGame: Boolean) {
        val completedFragment = CompletedlFragment()

        val bundle = Bundle()
        bundle.putString("quizId", quizId)
        // Stored inverted: edit_check is true when dateAllowed is false.
        bundle.putBoolean("edit_check", !dateAllowed)
        bundle.putBoolean("dateComplete", dateComplete)
        bundle.putBoolean("liveGame", liveGame)
        bundle.putBoolean("upcomingGame", upcomingGame)

        completedFragment.arguments = bundle
        var fManager = activity?.supportFragmentManager
        // add rather than replace keeps this fragment, and its polling, alive under the detail
        // screen, and the back-stack entry lets back navigation return here. With no activity
        // attached, nothing is opened.
        fManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
            ?.add(R.id.main_fragment, completedFragment)?.addToBackStack(activity?.localClassName)?.commit()
    }
}
