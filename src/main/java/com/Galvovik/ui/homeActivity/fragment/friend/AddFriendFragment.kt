/*
 * Shows the signed-in user's profile card, referral code with copy and share actions, a field for
 * redeeming a friend's referral code, and the friend list. The cached profile is read from
 * PrefsManager, and an AddFriendPresenter is then driven through getData for the terms,
 * performSubmit for an entered code and getFriends for the list. Calls that need the user carry a
 * map of the profile's Policy, Signature and Key-Pair-Id values. The presenter answers through the
 * View callbacks below, and a successful submit clears the field and reloads the friend list. init
 * and setData look views up through requireView, so they may run only once the view exists.
 */
package com.Galvovik.ui.homeActivity.fragment.friend

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.Galvovik.R
import com.Galvovik.models.app.friend.FriendItem
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.hideKeyboard
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.PrefsManager
import com.Galvovik.utils.requireView
import com.appsee.Appsee
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import okhttp3.ResponseBody

/**
 * Implements AddFriendContract.View so the presenter can call back into the fragment with loading
 * state, errors and results.
 */
class AddFriendFragment :Fragment(), AddFriendContract.View {
    private var loadingDialog: LoadingDialog? = null
    private val presenter = AddFriendPresenter()
    /**
     * Starts as an empty UserDetails and is replaced from preferences in onViewCreated and again
     * in setData.
     */
    private var dataUser = UserDetails()
    /**
     * Holds friends_share_message from the terms response and is embedded in the share text; it
     * stays empty until loginSuccess(Terms) arrives.
     */
    private var price = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A profile must already be stored under PREF_PROFILE, because the non-null assertion
        // throws when nothing is found.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
        // Created before init so that setLoading calls triggered by the presenter requests already
        // have a dialog to show.
        loadingDialog = LoadingDialog(view.context)
        init()
        try{
        // Hide the menu while the soft keyboard takes up the screen
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val screenHeight = view.rootView.height
            // The keyboard height is the root height minus the visible frame, for example a 1920
            // px root with a visible frame from 0 to 1100 gives 820, which is above 500 and so
            // hides the menu.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            if (keypadHeight > 500) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.rlMenu).visibility = View.GONE
                }catch (e : Exception){
                    e.printStackTrace()
                }

            } else {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.rlMenu).visibility = View.VISIBLE
                }catch (e : Exception){
                    e.printStackTrace()
                }

            }
        }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * attachView runs before any request is started so that presenter callbacks have a view to
     * reach.
     */
    private fun init() {
        Appsee.start()
        presenter.attachView(this)
        setData()

        requireView().findViewById<RelativeLayout>(R.id.rlMenu).setOnClickListener{
            HomeActivity.showHideMenu.showHideMenu(true)
        }
        presenter.getData()

        // Sets the code field to text with auto-capitalised characters, so typed letters come out
        // in upper case.
        requireView().findViewById<EditText>(R.id.etAdd).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    private fun setData() {
        try {
            dataUser = PrefsManager.get().getObject("PREF_PROFILE", UserDetails::class.java)!!
            // The full name is shown only when both parts are present, and otherwise the username
            // is shown.
            if(dataUser.first_name!=null && dataUser.last_name != null){
                requireView().findViewById<TextView>(R.id.tvName).text = dataUser.first_name+" "+dataUser.last_name
            }else{
                requireView().findViewById<TextView>(R.id.tvName).text = dataUser.username
            }
            // A non-empty picture URL shows the circle-cropped image and hides the rlUser
            // placeholder, and with no picture the two are swapped.
            if(dataUser.picture!=null && dataUser.picture!!.isNotEmpty()){
        Glide.with(this)
            .load(dataUser.picture)
            .apply(RequestOptions.circleCropTransform())
            .into(requireView().findViewById<ImageView>(R.id.ivUser))
        requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.GONE
            }else{
                requireView().findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlUser).visibility = View.VISIBLE
            }
        // The string concatenation turns a null code into the text "null" instead of throwing.
        requireView().findViewById<TextView>(R.id.tvReferral).text = ""+dataUser.referral_code

        requireView().findViewById<ImageView>(R.id.ivCopy).setOnClickListener{
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Referral Code", ""+dataUser.referral_code)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show()
        }

            requireView().findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener{
            val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The code and price are read when the click happens, so the message uses whatever
                // price the terms response has set by then.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Viewfolk, get paid to watch your favorite shows! Watch, Play, Win, download and enter code ${dataUser.referral_code} to get $price now - https://viewfolk.example")
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlFriend).setOnClickListener{
            requireView().findViewById<EditText>(R.id.etAdd).hideKeyboard()
            // Checks run in order: an empty field or the user's own code shows a snackbar, and any
            // other entry is submitted, compared exactly as typed.
            if(requireView().findViewById<EditText>(R.id.etAdd).text.isEmpty()){
                requireView().findViewById<EditText>(R.id.etAdd).showSnack(getString(R.string.login_error_referal))
            }else if(requireView().findViewById<EditText>(R.id.etAdd).text.toString() == dataUser.referral_code){
                requireView().findViewById<EditText>(R.id.etAdd).showSnack(getString(R.string.same_referal))
            }else{
                val map = HashMap<String, String>()


                map.put("Policy", dataUser.user_urls_policy!!)
                map.put("Signature", dataUser.user_urls_signature!!)
                map.put("Key-Pair-Id", dataUser.key_pair_id!!)
            presenter.performSubmit(map, dataUser.user_id, requireView().findViewById<EditText>(R.id.etAdd).text.toString())
            }
        }
        } catch (e: Exception) {

            // Catches only failures while the views are filled and the listeners are attached,
            // since exceptions thrown later inside the click lambdas do not pass through this try.
            e.printStackTrace()
        }

        // Runs after the try, so the friend list is requested even when filling the views failed;
        // the assertions here are not guarded.
        val map = HashMap<String, String>()


        map.put("Policy", dataUser.user_urls_policy!!)
        map.put("Signature", dataUser.user_urls_signature!!)
        map.put("Key-Pair-Id", dataUser.key_pair_id!!)
presenter.getFriends(map, dataUser.user_id)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Hides any loading dialog still showing once the presenter is detached.
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Left empty, since loading is shown only through setLoading.
     */
    override fun setProgress(isLoading: Boolean) {

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        // The safe call skips the error display when the fragment is no longer attached to a
        // context.
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        // The snackbar is anchored on rlPlay.
        requireView().findViewById<RelativeLayout>(R.id.rlPlay).showSnack(getString(R.string.error_api_failure))
    }

    override fun loginSuccess() {
        // Clears the field, then reloads the friend list so the newly added friend appears.
        requireView().findViewById<EditText>(R.id.etAdd).setText("")
        Toast.makeText(requireActivity(), getString(R.string.friend_added_sucessfully), Toast.LENGTH_SHORT).show()
        val map = HashMap<String, String>()


        map.put("Policy", dataUser.user_urls_policy!!)
        map.put("Signature", dataUser.user_urls_signature!!)
        map.put("Key-Pair-Id", dataUser.key_pair_id!!)
        presenter.getFriends(map, dataUser.user_id)
    }

    override fun loginSuccessData(friends: ArrayList<FriendItem>) {
       // tvFriends is the empty-list message and is visible only when zero friends come back.
       if(friends.size > 0){
           requireView().findViewById<TextView>(R.id.tvFriends).visibility = View.GONE
       }else{
           requireView().findViewById<TextView>(R.id.tvFriends).visibility = View.VISIBLE
       }
        // Each result builds a new layout manager and adapter, replacing the whole previous list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            AddFriendAdapter(
                requireContext(),
                friends
            )
        // Nested scrolling is turned off so that the list moves with its scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false);
    }



    /**
     * A dialog form for entering a code, where an empty entry keeps the dialog open with a
     * snackbar, and any other entry is submitted without the own-code check and the dialog closes
     * straight away.
     */
    private fun alertPopup() {
        try {
            val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_add_friend)

            // Dims the content behind the translucent dialog to 0.6.
            dialog.window!!.getAttributes().dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val tvSubmit = dialog.findViewById<TextView>(R.id.tvSubmit)
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            val etReferalCode = dialog.findViewById<EditText>(R.id.etReferalCode)
            tvSubmit.setOnClickListener{
                tvSubmit.hideKeyboard()
               if(etReferalCode.text.isEmpty()){
                    tvSubmit.showSnack(getString(R.string.login_error_referal))
                }else{
                   val map = HashMap<String, String>()


                   map.put("Policy", dataUser.user_urls_policy!!)
                   map.put("Signature", dataUser.user_urls_signature!!)
                   map.put("Key-Pair-Id", dataUser.key_pair_id!!)
                   presenter.performSubmit(map, dataUser.user_id, etReferalCode.text.toString())

               dialog.dismiss()}
            }
            tvCancel.setOnClickListener{
                tvSubmit.hideKeyboard()
                dialog.dismiss()}
            dialog.show()
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    override fun loginSuccess(success: Terms) {
        requireView().findViewById<TextView>(R.id.tvShareText).text = ""+success.friends_share_button_title
        // Asserted before the try, so a null share message throws here instead of reaching the
        // fallback below.
        price = success.friends_share_message!!
        try {
            if(success.referral_requirements != null && success.referral_requirements!!.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvRefferr).text = ""+success.referral_requirements
                requireView().findViewById<TextView>(R.id.tvRefferr).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.tvRefferr).visibility = View.GONE
            }}catch (e : Exception){
                // Any failure while filling the requirements text leaves tvRefferr hidden.
                requireView().findViewById<TextView>(R.id.tvRefferr).visibility = View.GONE
            e.printStackTrace()
        }
    }

}
