/*
 * Shows a user's result screen for one quiz: a status label, a score ring, position, winnings and
 * prize pool, with answer, friend and scoreboard pages in a non-swipeable pager. On view creation
 * it reads the stored profile, derives gameStatus from the fragment arguments, builds the pager
 * and asks the presenter for a realtime token. The presenter's success callback opens an Ably
 * connection to a channel named after quizId. Channel messages and calls through the static hooks
 * update the same header views and can switch the quiz to final. The first message carrying score
 * or prize data tears the connection down and requests a new token 16 s later; pausing closes the
 * connection and resuming reconnects it.
 */
package com.Galvovik.ui.homeActivity.fragment.completed

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.interfaces.UpdateData
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.AblyItem
import com.Galvovik.models.app.quizes.AblyResponse
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.friends.FriendFragment
import com.Galvovik.ui.homeActivity.fragment.completed.myAnswer.MyAnswerFragment
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.ScoreboardFragment
import com.Galvovik.ui.homeActivity.interfaces.UpdatesScore
import com.Galvovik.ui.homeActivity.interfaces.UpdatesTotalScore
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getDateFromFormatUtc
import com.Galvovik.utils.showSnack
import com.Galvovik.ui.customViews.NonSwipeableViewPager
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import io.ably.lib.realtime.AblyRealtime
import io.ably.lib.realtime.Channel
import io.ably.lib.realtime.ChannelStateListener
import io.ably.lib.realtime.ConnectionEvent
import io.ably.lib.realtime.ConnectionStateListener
import io.ably.lib.types.ClientOptions
import io.ably.lib.types.Message

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * Implements the presenter's view contract plus three update interfaces, so other code can push
 * score, total and prize changes into this header.
 */
class CompletedlFragment : Fragment(), CompletedContract.View, View.OnClickListener, UpdateData,
    UpdatesScore, UpdatesTotalScore {


    /**
     * Each field is set to this instance in init(), so the most recently initialised fragment
     * receives every pushed update. Reading one before any init() has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var updateData: UpdateData
        lateinit var updateScore: UpdatesScore
        lateinit var updateTotalScore: UpdatesTotalScore
    }

    /**
     * Denominator for the score ring. It stays 0 until updateTotalWin supplies a value, and while
     * it is 0 the percentage division throws ArithmeticException, which the surrounding catch
     * absorbs.
     */
    private var totalScore: Int = 0
    private var ablyRealtime: AblyRealtime? = null
    private var myScore: Int = 0
    /**
     * Set in onPause so that onResume reconnects only after a real pause, not on the first resume.
     */
    private var activityPaused = false
    /**
     * Reset to false at the start of each initAbly and set to true once the quiz channel reports
     * attached.
     */
    private var ablyConnected = false
    /**
     * 0 = live, 1 = upcoming, 2 = final, as chosen in init(); updateWin moves it to 2 once the
     * close time has passed.
     */
    private var gameStatus = 0
    /**
     * Guards the one-time reload of the three child pages when the quiz closes; the message
     * handler and updateWin share it.
     */
    private var gameCompleted = false
    private var loadingDialog: LoadingDialog? = null
    private val presenter = CompletedPresenter()
    private var dataUser: UserDetails = UserDetails()
    private val fragmentsList = ArrayList<Fragment>()
    /**
     * Lets the teardown and reconnect in the message handler happen once per fragment instance. It
     * is cleared there and never set back to true.
     */
    private var apiRefreshBool = true
    /**
     * Replaced during teardown; the delayed token request is posted on the replacement.
     */
    private var handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_completed, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog is created before init() because init() starts the token request, and
        // setLoading only acts on a non-null dialog.
        loadingDialog = LoadingDialog(view.context)
        init()
        Appsee.start()

    }

    private var winningsValue = ""
    override fun updateData(score: String, winnings: String, position: String,total:String) {
        // A score of "-2" marks a winnings-only update: the ring, count and position stay as they
        // are and only tvWinnings changes.
        if (score.equals("-2")) {
            // Blank or whitespace-only winnings show "$TBD" instead of an amount.
            if(winnings.trim().isEmpty()){
                view!!.findViewById<TextView>(R.id.tvWinnings).setText("" + "\$" + "TBD")
            }
            else {
                val formatter = DecimalFormat("0.00")
                // Winnings arrive in cents, so "1250" becomes 12.5 and shows as "$12.50". A
                // non-numeric value throws NumberFormatException out of this method.
                view!!.findViewById<TextView>(R.id.tvWinnings).setText("" + "\$" + String.format("%.2f", winnings.toDouble() / 100))
            }
        } else
        {
            try {

                // A score that is not an integer throws here, and the outer catch then skips the
                // position and winnings updates as well.
                myScore = score.toInt()
                try {
                    // The percentage uses integer division: a score of 7 out of 15 gives 700 / 15
                    // = 46, shown as 46.0 on the ring and "7/15" in tvCount.
                    view!!.findViewById<CircularProgressBar>(R.id.circle).setProgress(
                        ("" + ((myScore * 100) / totalScore)).toFloat()
                    )
                    view!!.findViewById<TextView>(R.id.tvCount).setText("" + myScore + "/" + totalScore)
                }catch (e:Exception){e.printStackTrace()}

                view!!.findViewById<TextView>(R.id.tvPosition).setText("" + "#" + position)
                // Only stored here; tvWinnings is not changed on this path.
                winningsValue = winnings
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun updateTotalWin(total:Int) {
        // The new total is stored before the redraw, so the ring and count combine it with the
        // last known myScore.
        totalScore = total
        try {
            view!!.findViewById<CircularProgressBar>(R.id.circle).setProgress(
                ("" + ((myScore * 100) / totalScore)).toFloat()
            )
            view!!.findViewById<TextView>(R.id.tvCount).setText("" + myScore + "/" + totalScore)
        }catch (e:Exception){e.printStackTrace()}

    }


    //Initialization method to set views and listeners
    private fun init() {

        // Registers this instance in the static hooks before anything else, so updates can reach
        // it as soon as setup starts.
        updateScore = this
        updateData = this
        updateTotalScore=this
        // The presenter is attached before the token request at the end of this method.
        presenter.attachView(this)
        // The profile must already be saved under PREF_PROFILE; a missing one throws here and
        // stops the rest of setup.
        dataUser =
            PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!

        try {
            // The arguments decide the initial state, and liveGame is checked before dateComplete:
            // a live quiz gets 0, a finished one 2 and any other quiz 1. A missing Bundle throws
            // and is caught, leaving gameStatus at 0 and the status text unchanged.
            if (arguments!!.getBoolean("liveGame")) {
                gameStatus = 0
                view!!.findViewById<TextView>(R.id.tvStatus).setText("" + activity!!.resources.getString(R.string.live))
                gameCompleted = false

            } else {
                if (arguments!!.getBoolean("dateComplete")) {
                    gameStatus = 2
                    view!!.findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.finals))
                    gameCompleted = true
                } else {
                    gameStatus = 1
                    gameCompleted = false
                    view!!.findViewById<TextView>(R.id.tvStatus).setText("" + getString(R.string.upcomings))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after gameStatus is set because addFragments hands its value to each child page.
        setViewPager()

        view!!.findViewById<TextView>(R.id.tvMyanswer).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvFriends).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvScoreboard).setOnClickListener(this)


        //Set User's Name

        if (dataUser.first_name != null && dataUser.last_name != null) {
            view!!.findViewById<TextView>(R.id.tvName).setText("" + dataUser.first_name + " " + dataUser.last_name)
        } else {
            view!!.findViewById<TextView>(R.id.tvName).setText(dataUser.username)
        }

        //Check User's Profile Picture

        if (dataUser.picture != null && dataUser.picture!!.isNotEmpty()) {

            Glide.with(this).load(dataUser.picture).apply(RequestOptions.circleCropTransform())
                .into(view!!.findViewById<ImageView>(R.id.ivUser))
            view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE

        } else {
            view!!.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
        }

        //Calling Api for Token key
        var headers = HashMap<String, String>()
        // The three signed-URL values and the user id are required, and any null one throws before
        // the request is sent. A successful reply arrives in loginSuccessAbly.
        headers.put("Policy", "" + dataUser.answers_urls_policy!!)
        headers.put("Signature", "" + dataUser.answers_urls_signature!!)
        headers.put("Key-Pair-Id", "" + dataUser.key_pair_id!!)
        presenter.getAblyKey(headers, "" + dataUser.user_id!!)

    }


    //Click Listeners

    override fun onClick(view: View?) {
        // Highlights the tapped tab, greys the other two and shows the page at the matching index.
        // The index follows the add order in addFragments: answers 0, friends 1, scoreboard 2.
        when (view?.id) {
            R.id.tvMyanswer -> {
                this.view!!.findViewById<TextView>(R.id.tvMyanswer)
                    .setBackgroundColor(resources.getColor(R.color.selectedColor))
                this.view!!.findViewById<TextView>(R.id.tvFriends)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<TextView>(R.id.tvScoreboard)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0)

            }

            R.id.tvFriends -> {
                this.view!!.findViewById<TextView>(R.id.tvMyanswer)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<TextView>(R.id.tvFriends)
                    .setBackgroundColor(resources.getColor(R.color.selectedColor))
                this.view!!.findViewById<TextView>(R.id.tvScoreboard)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(1)
            }

            R.id.tvScoreboard -> {
                this.view!!.findViewById<TextView>(R.id.tvMyanswer)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<TextView>(R.id.tvFriends)
                    .setBackgroundColor(resources.getColor(R.color.unselectedColor))
                this.view!!.findViewById<TextView>(R.id.tvScoreboard)
                    .setBackgroundColor(resources.getColor(R.color.selectedColor))
                this.view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(2)
            }
        }
    }


    //Common class to control Viewpager fragments
    inner class CommonPagerAdapter : FragmentStatePagerAdapter {

        /**
         * Holds a reference to the outer fragment's list, so the pages are the same instances
         * built in addFragments.
         */
        private var fragmentsList: List<Fragment>? = null
        private var titleList = ArrayList<String>()

        constructor(fm: FragmentManager, fragmentsList: List<Fragment>) : super(fm) {
            this.fragmentsList = fragmentsList
        }

        constructor(fm: FragmentManager, fragmentsList: List<Fragment>, titleList: ArrayList<String>) : super(fm) {
            this.fragmentsList = fragmentsList
            this.titleList = titleList
        }

        /**
         * Returns the prebuilt instances rather than creating new pages, so each child keeps the
         * arguments it was built with.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentsList!!.get(position)
        }

        override fun getCount(): Int {
            return fragmentsList!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles are optional; with none supplied every page title is an empty string.
            return if (titleList.size > 0) titleList[position] else ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter and hides the dialog so neither outlives the fragment.
        presenter.detachView()
        loadingDialog?.setLoading(isLoading = false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess(quizList: QuizDetails) {}

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // The error is shown only while the fragment still has a context.
        context?.let { displayApiError(it, errorBody, statusCode) }
    }

    override fun loginFailure() {
        view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).showSnack(getString(R.string.error_api_failure))
    }

    //Adding Pager fragments
    private fun addFragments() {
        // Cleared first so a repeated call replaces the three pages instead of appending three
        // more.
        fragmentsList.clear()

        // Each child page gets the same quizId, the dateComplete flag and the status code computed
        // in init().
        var quizId = arguments!!.getString("quizId")
        var status = arguments!!.getBoolean("dateComplete")
        var gameStatus = gameStatus
        fragmentsList.add(MyAnswerFragment(quizId, status, gameStatus))
        fragmentsList.add(FriendFragment(quizId, status, gameStatus))
        fragmentsList.add(ScoreboardFragment(quizId, status, gameStatus))

    }

    //Set Viewpager Adapter
    private fun setViewPager() {
        addFragments()
        view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setAdapter(
            CommonPagerAdapter(
                childFragmentManager,
                fragmentsList
            )
        )
        // With three pages, a limit of 3 keeps every page alive while the user switches tabs.
        view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setOffscreenPageLimit(3)
        view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0)
        view!!.findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Reconnects only when a pause came first and a client already exists; the same client and
        // token are reused, so no new key is requested.
        if (activityPaused) {
            if (ablyRealtime != null) {
                ablyRealtime!!.connection.connect()
            }
            activityPaused = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing on pause stops realtime traffic while the screen is hidden; the flag tells
        // onResume to reconnect.
        activityPaused = true
        if (ablyRealtime != null) {
            ablyRealtime!!.close()
        }
    }

    override fun loginSuccessAbly(body: AblyResponse) {
        // Both the token details and the quizId argument are required here; either one missing
        // throws.
        initAbly(body.tokenDetails!!, arguments!!.getString("quizId"))
    }

    private fun initAbly(item: AblyItem, quizId: String) {
        // Reset because this method also runs again for each new token after a teardown.
        ablyConnected = false
        var channel: Channel? = null
        // The client carries the client id, the token and the key name from the token reply.
        val options = ClientOptions().apply {
            clientId = item.clientId
            token = item.token
            key = item.keyName
            // The system properties quizapp.ably.host and quizapp.ably.port, when set, point the
            // client at another realtime endpoint over plain JSON (the stand-in in stubs/).
            System.getProperty("quizapp.ably.host")?.let {
                realtimeHost = it
                port = System.getProperty("quizapp.ably.port", "80").toInt()
                tls = false
                useBinaryProtocol = false
            }
        }
        // A new client replaces any earlier one; its connection events drive the channel setup
        // below.
        ablyRealtime = AblyRealtime(options)
        ablyRealtime!!.connection.on(object : ConnectionStateListener {
            override fun onConnectionStateChanged(state: ConnectionStateListener.ConnectionStateChange) {
                // Only connected events are handled; every other connection state change is
                // ignored.
                when (state.event) {
                    ConnectionEvent.connected -> {
                        // The channel is fetched and its state listener added only on the first
                        // connected event. Later connected events reuse the same channel, and its
                        // earlier message listener is dropped before a new one is added.
                        if (channel == null) {
                            channel = ablyRealtime!!.channels.get(quizId).apply {
                                on(object : ChannelStateListener {

                                    override fun onChannelStateChanged(state: ChannelStateListener.ChannelStateChange) {
                                        if (state.event.name == "attached") {
                                            ablyConnected = true
                                        }
                                    }
                                })
                            }
                        }
                        // Clearing earlier listeners before subscribing keeps a single message
                        // listener on the channel, so a reconnect does not deliver each message
                        // twice.
                        channel?.unsubscribe()
                        channel?.subscribe(object : Channel.MessageListener {
                            override fun onMessage(message: Message) {
                                // Ably calls this on its own thread; the views and Handler() below
                                // need the main one.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    handler.post { onMessage(message) }
                                    return
                                }
                                Log.e("Received", "=====APL${message.data}")
                                try {
                                    // The message data is turned into text and parsed as a JSON
                                    // object; anything that is not a JSON object throws and is
                                    // logged by the outer catch.
                                    val jsonObject = JSONObject("${message.data}")
                                    var isRefresh = false
                                    // Every key checked below marks the message as a refresh. The
                                    // three prize keys all write tvPrize, so when several arrive
                                    // together the last one checked, winnings, is what stays
                                    // shown.
                                    if (jsonObject.has("scoreList")) {
                                        view!!.findViewById<TextView>(R.id.tvPrize).setText("" + jsonObject.getString("scoreList"))
                                        isRefresh = true
                                    }
                                    if (jsonObject.has("totalWin")) {
                                        try {
                                            // totalWin is in cents: "5000" shows as "$50.0", plain
                                            // Double text rather than two decimals. A non-numeric
                                            // value is shown as received.
                                            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + jsonObject.getString("totalWin").toDouble()/100)
                                        }catch (e:java.lang.Exception){
                                            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + jsonObject.getString("totalWin"))
                                        }
                                        isRefresh = true
                                    }
                                    if (jsonObject.has("winnings")) {
                                        try {
                                            // Same cents conversion and fallback as totalWin,
                                            // applied to winnings.
                                            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + jsonObject.getString("winnings").toDouble()/100)
                                        }catch (e:java.lang.Exception){
                                            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + jsonObject.getString("winnings"))
                                        }
                                        isRefresh = true
                                    }
                                    if (jsonObject.has("yourScore")) {
                                        // yourScore and score update no view here; they only
                                        // trigger the refresh.
                                        isRefresh = true
                                    }
                                    if (jsonObject.has("score")) {
                                        isRefresh = true

                                    }
                                    if (jsonObject.has("close_time")) {
                                        try {
                                            // close_time is parsed as a UTC timestamp with
                                            // milliseconds. Once it is in the past the header
                                            // shows final and, the first time only, each child
                                            // page is asked to reload with the completed flag and
                                            // the current gameStatus; a future time shows live.
                                            var date: Date? = getDateFromFormatUtc("" + jsonObject.getString("close_time"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                            if (date!!.before(Calendar.getInstance().time)) {
                                                view!!.findViewById<TextView>(R.id.tvStatus).setText("" + activity!!.resources.getString(R.string.finals))
                                                if (!gameCompleted) {
                                                    gameCompleted = true
                                                    MyAnswerFragment.callApi.apiCallApi(gameCompleted,gameStatus)
                                                    FriendFragment.callApi.apiCallApi(gameCompleted,gameStatus)
                                                    ScoreboardFragment.callApi.apiCallApi(gameCompleted,gameStatus)
                                                }
                                            } else {
                                                view!!.findViewById<TextView>(R.id.tvStatus).setText("" + activity!!.resources.getString(R.string.live))
                                            }
                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }

                                    }


                                    // Drop the channel on the first update and reconnect after a delay
                                    if (isRefresh) {
                                        // Runs once: later updates on the reconnected channel
                                        // change the views but no longer tear anything down.
                                        if (apiRefreshBool) {
                                            apiRefreshBool = false
                                            try {
                                                // Each step is wrapped separately so that a failure
                                                // in one still lets the others run.
                                                channel?.unsubscribe()
                                            } catch (e: Exception) {
                                            }
                                            try {
                                                channel?.detach()
                                            } catch (e: Exception) {
                                            }
                                            try {
                                                ablyRealtime?.channels?.release(quizId)
                                            } catch (e: Exception) {

                                            }
                                            // Nulling the shared channel variable makes the next
                                            // connected event fetch and set up a fresh channel.
                                            channel = null
                                            ablyRealtime!!.close()
                                            // Created here, on the main thread that this handler
                                            // always runs on, so the new Handler is bound to the
                                            // main looper.
                                            handler = Handler()
                                            // Asks for a new key after 16000 ms (16 s), which
                                            // connects again. The isAdded check keeps the callback
                                            // from running once the fragment has been removed.
                                            handler.postDelayed(Runnable {
                                                if (isAdded) {
                                                    presenter.getAblyKey(hashMapOf("Policy" to "" + dataUser.answers_urls_policy!!, "Signature" to "" + dataUser.answers_urls_signature!!, "Key-Pair-Id" to "" + dataUser.key_pair_id!!), "" + dataUser.user_id!!)
                                                }

                                            }, 16000)


                                        }

                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                    }
                    else -> {}
                }
            }
        })
    }

    override fun updateWin(pool: String, winnings: String, closeOut: String) {
        try {
            // The pool is shown as sent, with only a dollar sign added.
            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + pool)

        } catch (e: Exception) {
            e.printStackTrace()
            view!!.findViewById<TextView>(R.id.tvPrize).setText("" + "\$" + pool)
        }
        try {
            Log.e("updateWin", "updateWin====closeOut==" + closeOut)
            // An empty closeOut leaves the status unchanged. A past close time sets final and
            // moves gameStatus to 2; sharing the gameCompleted guard with the message handler, it
            // reloads the child pages at most once.
            if (closeOut.trim().length > 0) {
                var date: Date? = getDateFromFormatUtc("" + closeOut, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                if (date!!.before(Calendar.getInstance().time)) {
                    view!!.findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.finals))
                    gameStatus = 2
                    if (!gameCompleted) {
                        gameCompleted = true
                        MyAnswerFragment.callApi.apiCallApi(gameCompleted, gameStatus)
                        FriendFragment.callApi.apiCallApi(gameCompleted, gameStatus)
                        ScoreboardFragment.callApi.apiCallApi(gameCompleted, gameStatus)
                    }

                    Log.e("updateWin if", "updateWin if")
                }
            } else {
                Log.e("updateWin else", "updateWin else")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
