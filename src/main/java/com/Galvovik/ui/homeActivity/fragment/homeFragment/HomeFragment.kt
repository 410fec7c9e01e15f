/*
 * Shows two horizontal quiz lists, the user's own games and upcoming games, and refreshes both by
 * polling five seconds after a round ends. init reads the saved profile, builds cookie maps from
 * it and asks the presenter for both lists; results come back through the HomeContract.View
 * overrides. A my-games response starts a chain of detail requests, one quiz at a time, and only
 * the last detail reply sorts the list, sets each item's status, updates the adapter and schedules
 * the next round through callAPI. An upcoming response is sorted and stamped at once, and quizzes
 * also in my games are moved to its end. openFragment, the OpenFragment callback handed to the
 * adapters, adds a detail or completed screen above this one.
 */
package com.Galvovik.ui.homeActivity.fragment.homeFragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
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
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.homeActivity.fragment.completed.CompletedlFragment
import com.Galvovik.ui.homeActivity.fragment.homeDetail.HomeDetailFragment
import com.Galvovik.ui.homeActivity.interfaces.OpenFragment
import com.Galvovik.utils.BackgroundToForegroundTransformer
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getDateFromFormatUtc
import com.Galvovik.utils.setTimeLamp
import com.Galvovik.utils.setTimeLampString
import com.Galvovik.utils.showSnack
import android.util.Log
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee
import com.fenrotix.ui.homeActivity.fragments.homeFragment.HomeContract

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TimeZone

import me.relex.circleindicator.CircleIndicator

import okhttp3.ResponseBody

class HomeFragment : Fragment(), HomeContract.View, OpenFragment {

    /**
     * Created in onViewCreated, so it is null before then and the safe calls in setLoading and
     * onDestroy do nothing in that window.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Attached in init and detached in onDestroy; its results arrive through loginSuccess,
     * loginSuccessQuizDetail, loginError, loginFailure and setLoading.
     */
    private val presenter = HomePresenter()
    /**
     * Replaced in init by the profile saved under "PREF_PROFILE". Every cookie map is rebuilt from
     * its policy, signature and key-pair fields, and the !! on each means a missing profile or
     * field throws at that point.
     */
    private var dataUser = UserDetails()
    /**
     * The latest my-games response. Its items get detail fields copied in one index at a time
     * before the list is sorted.
     */
    private val mygamesList = ArrayList<QuizItem>()
    /**
     * The list handed to MyGameHomeAdapter. Later rounds refill this same object in place and only
     * notify, so it is changed only when the comparison finds a difference.
     */
    private val mygamesListUsed = ArrayList<QuizItem>()
    /**
     * Backs recyclerView1 and the view pager. Quizzes that also appear in my games are kept at its
     * end by setUpcomingList.
     */
    private val upcomingGamesList = ArrayList<QuizItem>()
    /**
     * Scratch list for setUpcomingList, cleared at the start of each call.
     */
    private val upcomingGamesListCopy = ArrayList<QuizItem>()

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. callAPI keeps at most one polling round queued on it.
     */
    private val handler = Handler()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    /**
     * The dialog needs the view's context, and init runs after the view exists because it reads
     * view!!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {


        Appsee.start()
        // Must run before the cookie maps are built and before any request, since every later
        // request reads dataUser.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        presenter.attachView(this)

        // The quiz-URL policy and signature go with the shared key-pair id; the my-games request
        // below uses the user-URL pair instead.
        var cookies = HashMap<String, String>()
        cookies["Policy"] = dataUser.quiz_urls_policy!!
        cookies["Signature"] = dataUser.quiz_urls_signature!!
        cookies["Key-Pair-Id"] = dataUser.key_pair_id!!

        // The two requests are independent, so their replies may arrive in either order;
        // setRecycleView copes with upcoming data arriving before or after my games.
        presenter.getCurrentQuizzes(cookies, true)


        var cookies1 = HashMap<String, String>()
        cookies1["Policy"] = dataUser.user_urls_policy!!
        cookies1["Signature"] = dataUser.user_urls_signature!!
        cookies1["Key-Pair-Id"] = dataUser.key_pair_id!!

        presenter.getMyQuizzes(cookies1, true,dataUser.user_id!!)

        // Headers stay hidden until a response shows that their list has items.
        view!!.findViewById<TextView>(R.id.tvMy).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvUpcoming).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.rlMenu).setOnClickListener(MenuClickListener)
        view!!.findViewById<RelativeLayout>(R.id.rlMain).visibility = View.GONE
    }

    /**
     * Handles the detail reply for mygamesList[position]. Details are fetched one after another,
     * each reply asking for the next index. Only the reply for the last index finishes the round.
     * With three games, requests go out for 0, 1 and 2 in turn, and the reply for 2 does the
     * sorting.
     */
    override fun loginSuccessQuizDetail(body: QuizDetails, position: Int) {

        mygamesList[position].lockout_at = body.lockout_at
        mygamesList[position].title = body.title
        mygamesList[position].sub_title = body.sub_title
        mygamesList[position].square_image = body.square_image
        mygamesList[position].banner_image = body.banner_image
        mygamesList[position].prize_pool = body.prize_pool
        // An item keeps the closeout it came with when the detail has none.
        if (body.closeout_complete != null)
            mygamesList[position].closeout_complete = body.closeout_complete!!

        // Also true for a one-item list, where the first reply ends the chain at once.
        if (position == mygamesList.size - 1) {

            try {
                val calendar = Calendar.getInstance().time
                val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                // Written in UTC, as the closeouts it is sorted against are.
                dateformat.timeZone = TimeZone.getTimeZone("UTC")

                // Empty closeouts are set to now so CloseoutComparator can parse every item.
                // closeout_complete_changed remembers which ones to blank again afterwards.
                for (i in 0 until mygamesList.size) {
                    if (!mygamesList[i].closeout_complete.isNullOrEmpty()) {
                        mygamesList[i].closeout_complete_changed = false
                    } else {
                        mygamesList[i].closeout_complete_changed = true
                        mygamesList[i].closeout_complete = dateformat.format(calendar)
                    }
                }

                // This parser keeps the default time zone; both sides of every comparison use it,
                // so relative order is unaffected.
                val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                try {
                    // Collections.sort is stable, so sorting by lockout and then by closeout
                    // leaves closeout as the main key with lockout breaking ties. Reversing gives
                    // latest closeout first. Example: A(closeout 10:00, lockout 08:00), B(10:00,
                    // 09:00), C(12:00) sort to A, B, C and end as C, B, A.
                    Collections.sort(mygamesList, LockoutComparator(simpleDateFormat))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    Collections.sort(mygamesList, CloseoutComparator(simpleDateFormat))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Collections.reverse(mygamesList)


                // Filled-in closeouts go back to empty, so the status loop below treats those
                // quizzes as not closed out.
                for (i in 0 until mygamesList.size) {
                    if (mygamesList[i].closeout_complete_changed) {
                        mygamesList[i].closeout_complete = ""
                    }
                }


                // dateToMatch is non-null here because the fill loop replaced every null closeout.
                for (i in 0 until mygamesList.size) {
                    val dateToMatch = mygamesList[i].closeout_complete
                    if (dateToMatch!!.trim().isNotEmpty()) {
                        val closeoutDate: Date = getDateFromFormatUtc(
                            dateToMatch,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                        )!!

                        //Show the text in UI
                        if (closeoutDate.before(
                                Calendar.getInstance().time
                            )
                        ) {
                            // A closeout already in the past marks the quiz completed; both flags
                            // are set true.
                            mygamesList[i].completed = getString(R.string.completed)
                            mygamesList[i].dateCompleted = true
                            mygamesList[i].dateBeforeAfter = true

                            Log.e("if====", "..==..$i==$dateToMatch")
                        } else {
                            // Not yet closed out: dateBeforeAfter and the text both come from the
                            // lockout time through setTimeLamp and setTimeLampString, which are
                            // also given the tvMy1 view.
                            mygamesList[i].dateCompleted = false
                            mygamesList[i].dateBeforeAfter =
                                setTimeLamp(context!!, mygamesList[i].lockout_at, view!!.findViewById(
                                    R.id.tvMy1
                                ))

                            mygamesList[i].completed =
                                setTimeLampString(context!!, mygamesList[i].lockout_at,view!!.findViewById(
                                    R.id.tvMy1
                                ))

                            Log.e("else====", "..==..$i==$dateToMatch")
                        }

                    } else {

                        // An empty closeout is handled like a future one, from the lockout time.
                        mygamesList[i].dateCompleted = false
                        mygamesList[i].dateBeforeAfter =
                            setTimeLamp(context!!, mygamesList[i].lockout_at, view!!.findViewById(
                                R.id.tvMy1
                            ))

                        mygamesList[i].completed =
                            setTimeLampString(context!!, mygamesList[i].lockout_at,view!!.findViewById(
                                R.id.tvMy1
                            ))

                        Log.e("next else====", "..==..$i==$dateToMatch")
                    }


                }


            }catch (e:Exception){
                e.printStackTrace()
            }
            Log.e("started====", "..==..mygamesListUsed")


            // Any unequal pair in this all-against-all comparison marks the list as changed. An
            // empty my-games list never reaches here; setRecycleView clears the shown items for it.
            if (mygamesListUsed.size > 0) {
                // The comparison runs only when games were shown before; when none were, the else
                // branch builds the adapter.
                var datEq = true

                for (i in 0 until mygamesListUsed.size) {

                    if (!datEq) {
                        break
                    }
                    for (j in 0 until mygamesList.size) {

                        if (mygamesListUsed[i] != mygamesList[j]) {
                            datEq = false
                            break
                        }
                    }
                }


                if (!datEq) {
                    mygamesListUsed.clear()
                    mygamesListUsed.addAll(mygamesList)

                    // The adapter already exists, since mygamesListUsed was non-empty, so only a
                    // notify is needed.
                    serList(false)
                }
            } else {
                mygamesListUsed.clear()
                mygamesListUsed.addAll(mygamesList)

                // First non-empty list after start or after an empty response: the layout manager
                // and adapter are created.
                serList(true)
            }


            // A finished detail chain schedules the next polling round, as do an empty my-games
            // response and a failed or refused request.
            callAPI()

        } else {
            // Requests the detail for the next index; its reply comes back to this method with
            // position + 1.
            var cookies = HashMap<String, String>()
            cookies["Policy"] = dataUser.quiz_urls_policy!!
            cookies["Signature"] = dataUser.quiz_urls_signature!!
            cookies["Key-Pair-Id"] = dataUser.key_pair_id!!

            presenter.getQuizDetail(
                cookies,
                mygamesList[position + 1].quiz_id!!,
                position + 1
            )
        }
    }


    /**
     * With creatAdapter true, sets a horizontal layout and a new adapter on mygamesListUsed.
     * Otherwise it assumes an adapter exists and queues a notify and redraw on the view's message
     * queue.
     */
    private fun serList(creatAdapter: Boolean) {
        if (creatAdapter) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .adapter = MyGameHomeAdapter(context!!, this, mygamesListUsed)

        } else {
            view!!.post(object : Runnable {
                override fun run() {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).invalidate()
                }
            })
        }
    }

    /**
     * Called at the end of each my-games round, after an empty my-games response and after any
     * error or failure.
     */
    private fun callAPI() {

        // The delay is measured from when the last detail response arrived, not from when the
        // previous round started. A round already waiting is replaced, so one round is pending at
        // a time.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {

                // Cookies are read from dataUser when the round runs, not when it was scheduled.
                var cookies = HashMap<String, String>()
                cookies["Policy"] = dataUser.quiz_urls_policy!!
                cookies["Signature"] = dataUser.quiz_urls_signature!!
                cookies["Key-Pair-Id"] = dataUser.key_pair_id!!

                // init passes true and polling rounds pass false; the meaning of the flag is the
                // presenter's.
                presenter.getCurrentQuizzes(cookies, false)

                var cookies1 = HashMap<String, String>()
                cookies1["Policy"] = dataUser.user_urls_policy!!
                cookies1["Signature"] = dataUser.user_urls_signature!!
                cookies1["Key-Pair-Id"] = dataUser.key_pair_id!!

                presenter.getMyQuizzes(cookies1, false,dataUser.user_id!!)
            }
        }, 5000) // 5000 is the 5sec
    }


    /**
     * Opens the screen for the tapped quiz, then passes false to HomeActivity.showMenuBacks.
     */
    override fun openFragment(
        quizId: String?,
        becameMember: Boolean,
        dateAllowed: Boolean,
        dateComplete: Boolean,
        liveGame: Boolean,
        upcomingGame: Boolean
    ) {

        openDetailFragment(quizId, dateAllowed, dateComplete, liveGame)

        HomeActivity.showMenuBacks.showMenuBacks(false)
    }

    /**
     * Stores and shows a list from loginSuccess. isMyGames picks the my-games path, which starts
     * the detail chain, or the upcoming path, which sorts, stamps and shows the list straight
     * away.
     */
    fun setRecycleView(quizList: ArrayList<QuizItem>,isMyGames:Boolean) {


        if(isMyGames) {
            // Cleared on every response, so a stale list never mixes with the new one; the detail
            // chain then indexes into this list.
            mygamesList.clear()
            if (quizList.size > 0) {
                view!!.findViewById<TextView>(R.id.tvMy).visibility = View.VISIBLE
                mygamesList.addAll(quizList)

                // Upcoming items shown so far are regrouped against the new my-games ids before
                // any details arrive.
                if (upcomingGamesList.size > 0) {
                    setUpcomingList(false)
                }


                var cookies = HashMap<String, String>()
                cookies["Policy"] = dataUser.quiz_urls_policy!!
                cookies["Signature"] = dataUser.quiz_urls_signature!!
                cookies["Key-Pair-Id"] = dataUser.key_pair_id!!

                // Starts the detail chain at index 0; loginSuccessQuizDetail carries it on to the
                // end of the list.
                presenter.getQuizDetail(cookies, quizList[0].quiz_id!!, 0)
            } else {

                view!!.findViewById<TextView>(R.id.tvMy).visibility = View.GONE
                // Games shown before go too.
                mygamesListUsed.clear()
                view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                // No detail chain runs for an empty list, so the next round is scheduled here
                // instead.
                callAPI()
            }
        }
        else {
            // Same fill, sort, reverse and blank steps as the my-games path, applied to quizList
            // in place.
            try {
                val calendar = Calendar.getInstance().time
                val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                // Written in UTC, as the closeouts it is sorted against are.
                dateformat.timeZone = TimeZone.getTimeZone("UTC")

                for (i in 0 until quizList.size) {
                    if (!quizList[i].closeout_complete.isNullOrEmpty()) {
                        quizList[i].closeout_complete_changed = false
                    } else {
                        quizList[i].closeout_complete_changed = true
                        quizList[i].closeout_complete = dateformat.format(calendar)
                    }
                }

                val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                try {
                    Collections.sort(quizList, LockoutComparator(simpleDateFormat))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    Collections.sort(quizList, CloseoutComparator(simpleDateFormat))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Collections.reverse(quizList)


                for (i in 0 until quizList.size) {
                    if (quizList[i].closeout_complete_changed) {
                        quizList[i].closeout_complete = ""
                    }
                }


            }catch (e:Exception){
                e.printStackTrace()
            }


            // Same status rules as the my-games path: a past closeout means completed, otherwise
            // the lockout time decides.
            for (i in 0 until quizList.size) {
                val dateToMatch = quizList[i].closeout_complete
                if (dateToMatch!!.trim().isNotEmpty()) {
                    val closeoutDate: Date = getDateFromFormatUtc(
                        dateToMatch,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    )!!

                    //Show the text in UI
                    if (closeoutDate.before(
                            Calendar.getInstance().time
                        )
                    ) {
                        quizList[i].completed = getString(R.string.completed)
                        quizList[i].dateCompleted = true
                        quizList[i].dateBeforeAfter = true
                    } else {
                        quizList[i].dateCompleted = false
                        quizList[i].dateBeforeAfter =
                            setTimeLamp(context!!, quizList[i].lockout_at, view!!.findViewById(
                                R.id.tvMy1
                            ))

                        quizList[i].completed =
                            setTimeLampString(context!!, quizList[i].lockout_at,view!!.findViewById(
                                R.id.tvMy1
                            ))
                    }
                } else {

                    quizList[i].dateCompleted = false
                    quizList[i].dateBeforeAfter =
                        setTimeLamp(context!!, quizList[i].lockout_at,view!!.findViewById(
                            R.id.tvMy1
                        ))

                    quizList[i].completed =
                        setTimeLampString(context!!, quizList[i].lockout_at,view!!.findViewById(
                            R.id.tvMy1
                        ))
                }


            }



            // The comparison runs only when upcoming games were shown before; an empty held list
            // goes to the else branch, which builds the adapters.
            if (upcomingGamesList.size > 0) {
                // A list of another length, an empty one included, always counts as changed.
                var datEq = upcomingGamesList.size == quizList.size

                for (i in 0 until upcomingGamesList.size) {

                    if (!datEq) {
                        break
                    }
                    for (j in 0 until quizList.size) {

                        if (upcomingGamesList[i] != quizList[j]) {
                            datEq = false
                            break
                        }
                    }
                }


                if (!datEq) {
                    upcomingGamesList.clear()
                    upcomingGamesList.addAll(quizList)
                    setUpcomingList(false)
                }

            } else {
                // First list, or the first after an empty one: setUpcomingList(true) creates both
                // adapters and the indicator.
                upcomingGamesList.clear()
                upcomingGamesList.addAll(quizList)
                setUpcomingList(true)
            }


            // Decided after the update, so the header follows what is actually held.
            if (upcomingGamesList.size > 0) {
                view!!.findViewById<TextView>(R.id.tvUpcoming).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tvUpcoming).visibility = View.GONE
            }
        }
    }


    /**
     * Moves every upcoming quiz whose quiz_id matches a my-games quiz_id, case-sensitively, to the
     * end of upcomingGamesList, sorted latest closeout first. Then it builds the adapters or
     * queues a notify.
     */
    private fun setUpcomingList(creatAdapter: Boolean) {
        upcomingGamesListCopy.clear()
        for (k in 0 until mygamesList.size) {
            for (i in 0 until upcomingGamesList.size) {
                // The index range is fixed before removals, so after a removal an index can run
                // past the shrunken list; the exception that follows ends the inner scan for that
                // my-games quiz.
                try {
                    if (mygamesList[k].quiz_id.equals(upcomingGamesList[i].quiz_id, false)) {
                        upcomingGamesListCopy.add(upcomingGamesList[i])
                        upcomingGamesList.removeAt(i)
                    }
                } catch (e: java.lang.Exception) {
                    break
                }
            }
        }


        // Unlike setRecycleView, empty closeouts are not filled in here, so a moved quiz with none
        // makes parse throw; the exception is printed and the code goes on with the order the list
        // is left in.
        try {
            val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            try {
                Collections.sort(upcomingGamesListCopy, LockoutComparator(simpleDateFormat))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            try {
                Collections.sort(upcomingGamesListCopy, CloseoutComparator(simpleDateFormat))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            Collections.reverse(upcomingGamesListCopy)
        }catch (e:Exception){
            e.printStackTrace()
        }
        // The matched quizzes come after all unmatched ones.
        upcomingGamesList.addAll(upcomingGamesListCopy)

        // The RecyclerView and the pager share upcomingGamesList, and the CircleIndicator is bound
        // to the pager.
        if (creatAdapter) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView1).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            view!!.findViewById<RecyclerView>(R.id.recyclerView1)
                .adapter = HomeAdapter(context!!, this, upcomingGamesList)
            view!!.findViewById<ViewPager>(R.id.viewPager).adapter =
                WalkThroughPagerAdapter(activity!!, upcomingGamesList, this)
            view!!.findViewById<ViewPager>(R.id.viewPager)
                .setPageTransformer(false, BackgroundToForegroundTransformer())
            view!!.findViewById<CircleIndicator>(R.id.circleIndictor)
                .setViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))


        } else {
            // Assumes both adapters exist; this holds because upcomingGamesList is only non-empty
            // after a call with creatAdapter true.
            view!!.post(object : Runnable {
                override fun run() {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.notifyDataSetChanged()
                    view!!.findViewById<RecyclerView>(R.id.recyclerView1).invalidate()
                    view!!.findViewById<ViewPager>(R.id.viewPager).adapter!!.notifyDataSetChanged()
                }
            })
        }

        // One listener is kept however many times the list is set.
        view!!.findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(UpcomingPageChangeListener)
        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            UpcomingPageChangeListener
        )

    }


    /**
     * Detaching first keeps presenter replies from reaching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
        // The next polling round is not run for a destroyed screen.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Shows the error only while attached to a context, then schedules the next round so polling
     * goes on after an error.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.let { displayApiError(it, errorBody,statusCode) }
        callAPI()
    }

    /**
     * Shows a failure snackbar anchored on the my-games list, then schedules the next round.
     */
    override fun loginFailure() {
        showSnack(view!!.findViewById(R.id.recyclerView), getString(R.string.error_api_failure))
        callAPI()
    }
    /**
     * For my games, tvNodata shows only when the response is empty. Upcoming responses leave it as
     * it is.
     */
    override fun loginSuccess(quizList: ArrayList<QuizItem>,isMyGames: Boolean) {
        if(isMyGames) {
            if (quizList.size > 0) {

                view!!.findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
            } else {

                view!!.findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
            }
        }

        setRecycleView(quizList,isMyGames)
    }


    /**
     * A live quiz, or one whose closeout has passed, opens CompletedlFragment; any other opens
     * HomeDetailFragment. Each gets the same four arguments, with edit_check as the inverse of
     * dateAllowed. The new screen is added, not replaced, over R.id.main_fragment and put on the
     * back stack. Example: isLive false, dateCompleted false, dateAllowed true opens
     * HomeDetailFragment with edit_check false.
     */
    private fun openDetailFragment(
        quizId: String? ,
        dateAllowed: Boolean,
        dateCompleted: Boolean,
        isLive: Boolean
    ) {
        if (isLive) {
            val completedFragment = CompletedlFragment()
            val bundle = Bundle()
            bundle.putString("quizId", quizId)
            bundle.putBoolean("edit_check", !dateAllowed)
            bundle.putBoolean("dateComplete", dateCompleted)
            bundle.putBoolean("liveGame", isLive)
            completedFragment.arguments = bundle
            activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                R.anim.slide_in,
                R.anim.slide_out,
                R.anim.slide_left_in,
                R.anim.slide_out_right
            )
                ?.add(R.id.main_fragment, completedFragment)?.addToBackStack(activity?.localClassName)
                ?.commit()
        } else {
            if (dateCompleted) {
                val completedFragment = CompletedlFragment()
                val bundle = Bundle()
                bundle.putString("quizId", quizId)
                bundle.putBoolean("edit_check", !dateAllowed)
                bundle.putBoolean("liveGame", isLive)
                bundle.putBoolean("dateComplete", dateCompleted)
                completedFragment.arguments = bundle
                activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.slide_out,
                    R.anim.slide_left_in,
                    R.anim.slide_out_right
                )
                    ?.add(R.id.main_fragment, completedFragment)?.addToBackStack(activity?.localClassName)
                    ?.commit()
            } else {
                val homeDetailFragment = HomeDetailFragment()
                val bundle = Bundle()
                bundle.putString("quizId", quizId)
                bundle.putBoolean("liveGame", isLive)
                bundle.putBoolean("edit_check", !dateAllowed)
                bundle.putBoolean("dateComplete", dateCompleted)
                homeDetailFragment.arguments = bundle
                activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.slide_out,
                    R.anim.slide_left_in,
                    R.anim.slide_out_right
                )
                    ?.add(R.id.main_fragment, homeDetailFragment)?.addToBackStack(activity?.localClassName)
                    ?.commit()
            }
        }
    }


}

/** Click handler for the menu bar; it opens the side menu. */
private object MenuClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        HomeActivity.showHideMenu.showHideMenu(true)
    }
}

/** Orders quizzes by their lockout time. */
private class LockoutComparator(private val dateFormat: SimpleDateFormat) : Comparator<QuizItem> {
    /**
     * Parses both lockout strings with the given format; an empty or unparseable string throws,
     * and every caller catches that around its sort.
     */
    override fun compare(o1: QuizItem, o2: QuizItem): Int =
        dateFormat.parse(o1.lockout_at).compareTo(dateFormat.parse(o2.lockout_at))
}

/** Orders quizzes by their closeout time. */
private class CloseoutComparator(private val dateFormat: SimpleDateFormat) : Comparator<QuizItem> {
    /**
     * Parses both closeout strings; the callers in setRecycleView and loginSuccessQuizDetail fill
     * empty ones first so the parse succeeds.
     */
    override fun compare(o1: QuizItem, o2: QuizItem): Int =
        dateFormat.parse(o1.closeout_complete).compareTo(dateFormat.parse(o2.closeout_complete))
}

/**
 * Added to the upcoming pager by setUpcomingList; all three of its callbacks are empty, so page
 * changes trigger nothing here.
 */
private object UpcomingPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
