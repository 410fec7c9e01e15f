/*
 * Hosts the main screen: one fragment container driven by a slide-out side menu, with a header
 * that shows the saved user profile. onCreate calls init, which sets up the ResideMenu, looks up
 * the menu's item views, loads the first fragment and fills the profile header. After that, menu
 * taps go through onClick, which resets every item's highlight, marks the chosen item and swaps
 * the fragment. Other code reaches the menu and back button through the two static companion
 * references, which init points at this activity. The presenter is attached in init and detached
 * in onDestroy, and its callbacks arrive through the HomeContract.View methods.
 */
package com.Galvovik.ui.homeActivity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.Galvovik.R
import com.Galvovik.interfaces.ShowHideMenu
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.fragment.completed.scoreboard.Scoreboard1Fragment
import com.Galvovik.ui.homeActivity.fragment.friend.AddFriendFragment
import com.Galvovik.ui.homeActivity.fragment.homeFragment.HomeFragment
import com.Galvovik.ui.homeActivity.fragment.homeFragment.HomePresenter
import com.Galvovik.ui.homeActivity.fragment.winning.WinningFragment
import com.Galvovik.ui.homeActivity.interfaces.ShowMenuBack
import com.Galvovik.ui.login.termsCondition.TermsConditionFragment
import com.Galvovik.ui.splashactivity.SplashActivity
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.ResideMenu.ResideMenu
import com.Galvovik.utils.showSnack
import com.appsee.Appsee
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrotix.ui.homeActivity.fragments.homeFragment.HomeContract
import kotlinx.android.synthetic.main.activity_home.*

import java.util.ArrayList

import okhttp3.ResponseBody

class HomeActivity :AppCompatActivity(), HomeContract.View, View.OnClickListener, ShowMenuBack,ShowHideMenu {
    /**
     * Both are set in init. Reading either before any HomeActivity has run init throws
     * UninitializedPropertyAccessException, and each new instance overwrites them with itself.
     */
    companion object {
        lateinit var showHideMenu: ShowHideMenu
        lateinit var showMenuBacks: ShowMenuBack
    }

    /**
     * The tv* views are the tappable menu rows, the rl* views are the circles beside them that get
     * highlighted, and the tvs* views are the labels recolored with those circles. rlUser is the
     * placeholder shown when no profile picture exists.
     */
    private var ivUser: ImageView?=null
    private var loadingDialog: LoadingDialog? = null
    private var resideMenu: ResideMenu? = null
    private var rlCategories: RelativeLayout? =null
    private var rlHome: RelativeLayout? =null
    private var rlLogout: RelativeLayout? =null
    private var rlScoreboard: RelativeLayout? =null
    private var rlSetting: RelativeLayout? =null
    private var rlUser: RelativeLayout? =null
    private var rlWinning: RelativeLayout? =null
    private var tvCategories: LinearLayout? =null
    private var tvEmail: TextView? =null
    private var tvHome: LinearLayout? =null
    private var tvLogout: LinearLayout? =null
    private var tvName: TextView? =null
    private var tvScoreboard: LinearLayout? =null
    private var tvSetting: LinearLayout? =null
    private var tvWinnings: LinearLayout? =null
    private var tvsCategory: TextView? =null
    private var tvsHome: TextView? = null
    private var tvsLogout: TextView? = null
    private var tvsScoreboard: TextView? = null
    private var tvsSetting: TextView? = null
    private var tvsWinnings: TextView? = null
    private val presenter = HomePresenter()
    /**
     * setData replaces this with the profile loaded from preferences; it stays an empty
     * UserDetails if that load fails.
     */
    private var dataUser = UserDetails()
    /**
     * Both callbacks are empty; this listener is only handed to setMenuListener.
     */
    private val menuListener = object : ResideMenu.OnMenuListener {
        override fun openMenu() {
        }

        override fun closeMenu() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_home)
        init()

    }

    private fun init() {
        // A failure while setting the orientation is only logged, so the rest of init still runs.
        try {
            // orientation is left free on API 26 only, portrait everywhere else
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }else{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        } catch (e: Exception) {
              e.printStackTrace()
        }
        Appsee.start()
        Companion.showHideMenu = this@HomeActivity
        Companion.showMenuBacks = this@HomeActivity
        loadingDialog = LoadingDialog(this)
        presenter.attachView(this)
        // The menu must be attached before leftMenuView is read below. If R.layout.residemenu
        // lacks any id looked up there, that field stays null and its later !! use throws.
        this.resideMenu = ResideMenu(this, R.layout.residemenu, -1)
        resideMenu!!.attachToActivity(this@HomeActivity)
        resideMenu!!.setMenuListener(menuListener)
        resideMenu!!.setScaleValue(0.8f)
        // swiping is disabled in both directions
        resideMenu!!.setSwipeDirectionDisable(1)
        resideMenu!!.setSwipeDirectionDisable(0)

        menus.setOnClickListener { resideMenu!!.openMenu(0) } // open menu button

        val leftMenu = resideMenu!!.leftMenuView

        tvHome = leftMenu.findViewById(R.id.tvHome)
        tvWinnings = leftMenu.findViewById(R.id.tvWinnings)
        tvScoreboard = leftMenu.findViewById(R.id.tvScoreboard)
        tvCategories = leftMenu.findViewById(R.id.tvCategories)
        tvSetting = leftMenu.findViewById(R.id.tvSetting)
        tvLogout = leftMenu.findViewById(R.id.tvLogout)
        rlHome=leftMenu.findViewById(R.id.rl_home)
        rlWinning=leftMenu.findViewById(R.id.rl_winning)
        rlScoreboard=leftMenu.findViewById(R.id.rl_scoreboard)
        rlCategories=leftMenu.findViewById(R.id.rl_categories)
        rlSetting=leftMenu.findViewById(R.id.rl_setting)
        rlLogout=leftMenu.findViewById(R.id.rl_logout)
        tvsHome=leftMenu.findViewById(R.id.tvsHome)
        tvsWinnings=leftMenu.findViewById(R.id.tvsWinnings)
        tvsScoreboard=leftMenu.findViewById(R.id.tvsScoreboard)
        tvsCategory=leftMenu.findViewById(R.id.tvsCategory)
        tvsSetting=leftMenu.findViewById(R.id.tvsSetting)
        tvsLogout=leftMenu.findViewById(R.id.tvsLogout)
        tvName=leftMenu.findViewById(R.id.tvName)
        tvEmail=leftMenu.findViewById(R.id.tvEmail)
        ivUser=leftMenu.findViewById(R.id.ivuser)
        rlUser=leftMenu.findViewById(R.id.rlUser)

        // Home starts highlighted to match the HomeFragment loaded next; onClick uses the same
        // circle_appcolor and app_colors pair to mark the selected item.
        rlHome!!.setBackgroundResource(R.drawable.circle_appcolor)
        tvsHome!!.setTextColor(resources.getColor(R.color.app_colors))

        changeFragment(HomeFragment())
        menus.visibility= View.GONE
        // This must run after the lookups above because it writes into tvName, tvEmail, ivUser and
        // rlUser.
        setData()
        // Only the six tv* rows get click listeners; the rl* circles and tvs* labels only change
        // how they look.
        onClickListener()
        tvBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun onClickListener() {
         tvHome!!.setOnClickListener(this)
        tvWinnings!!.setOnClickListener(this)
        tvScoreboard!!.setOnClickListener(this)
        tvCategories!!.setOnClickListener(this)
        tvSetting!!.setOnClickListener(this)
        tvLogout!!.setOnClickListener(this)
    }

    private fun setData() {
        try {
            // The getObject result is forced non-null. If no profile is saved, the
            // NullPointerException lands in the catch and the header keeps its layout defaults.
            dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
            // Example: first_name "Ann" with last_name null falls to the else branch and shows
            // username instead of "Ann null".
            if (dataUser.first_name != null && dataUser.last_name != null) {
                tvName!!.text = dataUser.first_name + " " + dataUser.last_name
            } else {
                tvName!!.text = dataUser.username
            }

            if (dataUser.email != null) {
                tvEmail!!.text = "" + dataUser.email

            }
            // Exactly one of the round photo and the rlUser placeholder ends up visible.
            if (dataUser.picture != null && dataUser.picture!!.isNotEmpty()) {
                Glide.with(this).load(dataUser.picture!!).apply(RequestOptions.circleCropTransform()).into(ivUser!!)
                rlUser!!.visibility = View.GONE
                ivUser!!.visibility = View.VISIBLE
            } else {
                ivUser!!.visibility = View.GONE
                rlUser!!.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onClick(view: View) {
        // Each page row runs the same steps: set the header, close the menu, reset all highlights
        // with setBackgrounds, highlight its own circle and label, then replace the fragment with
        // a fresh instance. The rows differ only in header visibility, title and target fragment.
        // For example, Scoreboard hides both layout_top and rlTop and uses R.string.results as the
        // title.
        if (view == tvHome) {
            layout_top.visibility = View.VISIBLE
            tvTitle.text = "" + resources.getString(R.string.app_launcher_name)
            rlTop.visibility = View.VISIBLE
            menus.visibility = View.GONE
            resideMenu!!.closeMenu()
            setBackgrounds()
            rlHome!!.setBackgroundResource(R.drawable.circle_appcolor)
            tvsHome!!.setTextColor(resources.getColor(R.color.app_colors))
            changeFragment(HomeFragment())

        } else if (view == tvWinnings) {
            layout_top.visibility = View.GONE
            tvTitle.text = "" + resources.getString(R.string.app_launcher_name)
            rlTop.visibility = View.INVISIBLE
            menus.visibility = View.GONE
            resideMenu!!.closeMenu()
            setBackgrounds()
            rlWinning!!.setBackgroundResource(R.drawable.circle_appcolor)
            tvsWinnings!!.setTextColor(resources.getColor(R.color.app_colors))
            changeFragment(WinningFragment())

        } else if (view == tvScoreboard) {
            layout_top.visibility = View.GONE
            tvTitle.text = "" + resources.getString(R.string.results)
            rlTop.visibility = View.GONE
            menus.visibility = View.GONE
            resideMenu!!.closeMenu()
            setBackgrounds()
            rlScoreboard!!.setBackgroundResource(R.drawable.circle_appcolor)
            tvsScoreboard!!.setTextColor(resources.getColor(R.color.app_colors))
            changeFragment(Scoreboard1Fragment())

        } else if (view == tvCategories) {
            layout_top.visibility = View.GONE
            tvTitle.text = "" + resources.getString(R.string.app_launcher_name)
            rlTop.visibility = View.VISIBLE
            menus.visibility = View.GONE
            resideMenu!!.closeMenu()
            setBackgrounds()
            rlCategories!!.setBackgroundResource(R.drawable.circle_appcolor)
            tvsCategory!!.setTextColor(resources.getColor(R.color.app_colors))
            changeFragment(AddFriendFragment())

        } else if (view == tvSetting) {
            // Settings shows TermsConditionFragment as a dialog with terms set to false instead of
            // replacing the fragment. The menu is not closed and the highlight does not change.
            rlTop.visibility = View.VISIBLE
            menus.visibility = View.GONE
            val termsFragment = TermsConditionFragment()
            val bundle = Bundle()
            bundle.putBoolean("terms", false)

            termsFragment.setArguments(bundle)
            termsFragment.show(supportFragmentManager, "comment")
            termsFragment.setOnDismissListener { }
        } else if (view == tvLogout) {
            resideMenu!!.closeMenu()

            // Yes sits on the neutral button, and setCancelable(false) means the dialog can only
            // be left through its buttons.
            AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.are_sure_logout))
                .setCancelable(false)
                .setNegativeButton(android.R.string.no) { dialog, i ->
                    dialog.dismiss()

                }.setNeutralButton(android.R.string.yes) { dialog, which ->
                    dialog.dismiss()
                    // keep the push registration id across logout
                    val deviceToken =
                        PrefsManager.get().getString("REG_ID", "")
                    // REG_ID is read before removeAll wipes every preference, then written back; a
                    // missing value is saved as an empty string.
                    PrefsManager.get().removeAll()
                    PrefsManager.get().save("REG_ID", deviceToken ?: "")
                    val intents = Intent(this@HomeActivity, SplashActivity::class.java)
                    // NEW_TASK combined with CLEAR_TASK discards every activity in the current
                    // task before SplashActivity starts, and finish() then ends this one as well.
                    intents.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intents)
                    finish()
                }.show()

        }
    }
    /**
     * Gives every item the unselected look: a stroke-only circle and a white label. Callers apply
     * the selected look to one item afterwards.
     */
    private fun setBackgrounds() {
        rlHome!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        rlWinning!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        rlScoreboard!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        rlCategories!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        rlSetting!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        rlLogout!!.setBackgroundResource(R.drawable.circle_appcolor_stroke)
        tvsHome!!.setTextColor(resources.getColor(R.color.white))
        tvsWinnings!!.setTextColor(resources.getColor(R.color.white))
        tvsScoreboard!!.setTextColor(resources.getColor(R.color.white))
        tvsCategory!!.setTextColor(resources.getColor(R.color.white))
        tvsSetting!!.setTextColor(resources.getColor(R.color.white))
        tvsLogout!!.setTextColor(resources.getColor(R.color.white))
    }
    /**
     * Every touch is passed to resideMenu.dispatchTouchEvent and its result is returned.
     * super.dispatchTouchEvent is not called here, so views receive touches only through that
     * call.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return resideMenu!!.dispatchTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached and the loading dialog switched off as the activity is
        // destroyed.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // The error body and status code are passed unchanged to displayApiError.
        displayApiError(this, errorBody, statusCode)

    }

    override fun loginFailure() {
         // tvName serves only as the anchor view for the snackbar.
         tvName!!.showSnack(getString(R.string.error_api_failure))

    }

    /**
     * Clears the ResideMenu ignored-view list before each swap. It replaces without addToBackStack
     * under one shared "fragment" tag, so each menu switch discards the previous fragment rather
     * than stacking it.
     */
    private fun changeFragment(targetFragment: Fragment) {
        resideMenu!!.clearIgnoredViewList()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_fragment, targetFragment, "fragment")
            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    /**
     * The quiz callbacks from the presenter are left empty in this activity.
     */
    override fun loginSuccess(quizList: ArrayList<QuizItem>, isMyGames: Boolean) {

    }

    override fun loginSuccessQuizDetail(body: QuizDetails, position: Int) {

    }


    /**
     * true hides only the back button and leaves menus as it is. false hides menus and shows the
     * back button, a state that onBackPressed undoes for the back button.
     */
    override fun showMenuBacks(value: Boolean) {
         if(value){
             tvBack.visibility=View.GONE
         }else{
             menus.visibility=View.GONE
             tvBack.visibility=View.VISIBLE
         }
    }

    override fun showHideMenu(value: Boolean) {
         // Only true has an effect; false does not close a menu that is already open.
         if(value) {
             resideMenu!!.openMenu(0)
         }
    }

    override fun onBackPressed() {
        // super runs first, and the back button is then hidden whatever the back press popped or
        // finished.
        super.onBackPressed()
        if(tvBack.visibility== View.VISIBLE)
        tvBack.visibility=View.GONE

    }
}
