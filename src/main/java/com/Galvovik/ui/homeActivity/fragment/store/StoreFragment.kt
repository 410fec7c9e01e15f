/*
 * Shows the stores returned by StorePresenter and opens a WebViewFragment for a store.
 * onViewCreated creates the loading dialog and calls init. init reads the saved profile, attaches
 * the presenter and requests the list with four header values taken from that profile. The
 * presenter answers through the View callbacks. loginSuccess with a list fills the RecyclerView or
 * opens an error popup. loginSuccess with a response body builds a Store from JSON and opens it in
 * a new WebViewFragment. Every WebViewFragment gets its Store serialized to JSON under the "store"
 * argument, and the presenter is detached in onDestroy.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import android.os.Bundle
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
import com.Galvovik.models.app.store.RedCode
import com.Galvovik.models.app.store.RedemeCode
import com.Galvovik.models.app.store.Store
import com.Galvovik.ui.customViews.LoadingDialog
import com.Galvovik.ui.homeActivity.HomeActivity
import com.Galvovik.ui.homeActivity.interfaces.OpenWebView
import com.Galvovik.utils.displayApiError
import com.Galvovik.utils.getJSONFromOBJ
import com.Galvovik.utils.showSnack
import com.Galvovik.utils.PrefsManager
import com.appsee.Appsee

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

class StoreFragment : Fragment(), StoreContract.View, OpenWebView {

	private val presenter: StorePresenter = StorePresenter()
	private var loadingDialog: LoadingDialog? = null

	private var dataUser: UserDetails = UserDetails()

	/**
	 * Opens the web view for the given store, then passes false to HomeActivity's showMenuBacks.
	 */
	override fun openFragment(quizItem: Store) {

		openDetailFragment(quizItem)

		HomeActivity.showMenuBacks.showMenuBacks(false)

	}

	override fun apiRedemError() {
	}

	override fun loginSuccesss(quizList: RedemeCode?) {
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_stores, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		loadingDialog = LoadingDialog(view.context)

		init()
		Appsee.start()
	}

	/**
	 * All setup sits in one try, so if any !! below meets null, the rest is skipped and only a
	 * stack trace is printed. In that case the presenter is never attached and no request is sent.
	 */
	private fun init() {
		try {
			view!!.findViewById<TextView>(R.id.tvNodata)
				.setText("Whoops! There was an error loading our vendors. Try back later!")

			// This throws if nothing is stored under "PREF_PROFILE", which the catch absorbs.
			dataUser = PrefsManager.get()
				.getObject("PREF_PROFILE", UserDetails::class.java)!!

			presenter.attachView(this)

			// Each header value comes from the profile through !!, so one missing field stops the
			// store request.
			val mp = HashMap<String, String>()
			mp.set("Policy", dataUser.user_urls_policy!!)
			mp.set("Signature", dataUser.user_urls_signature!!)
			mp.set("Key-Pair-Id", dataUser.key_pair_id!!)
			mp.set("User-Id", dataUser.user_id!!)

			presenter.getStoreList(mp, true, dataUser.user_id!!)

			view!!.findViewById<RelativeLayout>(R.id.rlMenu).setOnClickListener {
				HomeActivity.showHideMenu.showHideMenu(true)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The dialog is switched off here so it cannot stay visible if a request was still loading
	 * when the fragment went away.
	 */
	override fun onDestroy() {
		super.onDestroy()
		presenter.detachView()
		loadingDialog?.setLoading(false)
	}

	override fun setLoading(isLoading: Boolean) {
		loadingDialog?.setLoading(isLoading)
	}

	override fun setProgress(isLoading: Boolean) {

	}

	override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
		context?.let { displayApiError(it, errorBody, statusCode) }
	}

	override fun loginFailure() {
		view!!.findViewById<RecyclerView>(R.id.recyclerView).showSnack(getString(R.string.error_api_failure))
	}

	private fun openDetailFragment(store: Store) {
		val webViewFragment = WebViewFragment()
		// A store opened from the list is marked false, while stores built in the two loginSuccess
		// overloads below are marked true.
		store.popupError = false
		val bundle = Bundle()
		bundle.putString("store", activity!!.getJSONFromOBJ(store))
		webViewFragment.arguments = bundle
		activity?.supportFragmentManager?.beginTransaction()
			?.setCustomAnimations(
				R.anim.slide_in,
				R.anim.slide_out,
				R.anim.slide_left_in,
				R.anim.slide_out_right
			)
			?.add(R.id.main_fragment, webViewFragment)
			?.addToBackStack(activity?.localClassName)
			?.commit()
	}

	/**
	 * Builds one Store from the body's "affiliate" and "code" objects. Any missing required key
	 * makes getString, getInt or getBoolean throw, and nothing here catches it.
	 */
	override fun loginSuccess(errorBody: ResponseBody?) {

		val obj = JSONObject(errorBody?.string() ?: "")
		val data = obj.getJSONObject("affiliate")


		val item = Store()


		item.popupError = true


		item.affiliate_id= data.getString("affiliate_id")
		item.allow_variable= data.getBoolean("allow_variable")


		item.affiliate_link= data.getString("affiliate_link")
		item.checkout_url_regex= data.getString("checkout_url_regex")
		item.logo= data.getString("logo")
		item.instructions_popup= data.getString("instructions_popup")
		item.affiliate_terms_link= data.getString("affiliate_terms_link")

		item.name = data.getString("name")

		item.variable_max_amount = data.getInt("variable_max_amount")
		item.variable_min_amount= data.getInt("variable_min_amount")

		// The list is cleared before filling, so it ends up holding exactly the response's fixed
		// amounts.
		val famount = data["fixed_amounts"] as JSONArray
		item.fixed_amounts.clear()
		for (l in 0 until famount.length()) {
			item.fixed_amounts.add(famount.getInt(l))
		}




		item.key= data.getString("key")
		item.instructions_checkout= data.getString("instructions_checkout")
		item.instructions_waiting_checkout= data.getString("instructions_waiting_checkout")
		item.instructions_unused= data.getString("instructions_unused")

		// The flag is read from either the camelCase or the snake_case key. If neither key is
		// present, the field keeps its default from Store.
		try {
			item.hasUnusedAffiliate = data.getBoolean("hasUnusedAffiliate")
		} catch (exc: Exception) {
			exc.printStackTrace()

			try {
				item.hasUnusedAffiliate = data.getBoolean("has_unused_affiliate")
			} catch (exc: Exception) {

				exc.printStackTrace()
			}
		}



		val data1 = obj.getJSONObject("code")
		// Each array element becomes a RedCode carrying its label and value strings.
		val famount1 = data1["redemption_code"] as JSONArray
		item.redemption_code.clear()
		for (l in 0 until famount1.length()) {

			val itemr = RedCode()
			val obj1 = famount1.getJSONObject(l)

			itemr.label = obj1.getString("label")
			itemr.value = obj1.getString("value")



			item.redemption_code.add(itemr)
		}


		// onBackPressed is called on the activity before the new WebViewFragment is added with the
		// same animations and back-stack name as openDetailFragment.
		activity!!.onBackPressed()

		val webViewFragment = WebViewFragment()
		val bundle = Bundle()
		bundle.putString("store", activity!!.getJSONFromOBJ(item))
		webViewFragment.arguments = bundle
		activity?.supportFragmentManager?.beginTransaction()
			?.setCustomAnimations(
				R.anim.slide_in,
				R.anim.slide_out,
				R.anim.slide_left_in,
				R.anim.slide_out_right
			)
			?.add(R.id.main_fragment, webViewFragment)
			?.addToBackStack(activity?.localClassName)
			?.commit()

	}

	/**
	 * On success, target stores without terms links are removed and the rest are shown. On
	 * failure, an empty error store is opened instead.
	 */
	override fun loginSuccess(quizList: ArrayList<Store>, isSuccess: Boolean) {

		if (isSuccess) {
			if (quizList.size > 0) {

				// drop "target" stores that have no terms link
				for (v in quizList.size - 1 downTo 0) {

					if (quizList[v].key.equals("target")) {
						try {
							if (quizList[v].affiliate_terms_link == null || quizList[v].affiliate_terms_link?.isEmpty() == true) {
								quizList.removeAt(v)
							}
						} catch (exc: Exception) {
							quizList.removeAt(v)

							exc.printStackTrace()
						}

					}

				}

				// The rows left after filtering are shown even if that is zero, because only the
				// size before filtering picks this branch.
				view!!.findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
				view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
					LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
				view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
					StoreAdapter(context!!, this, quizList)
			} else {

				// Only this branch switches the dialog off here; the filled-list branch leaves it
				// to other calls.
				loadingDialog!!.setLoading(false)
				view!!.findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
			}
		} else {

			// A bare Store with popupError set to true is serialized, so the web view receives no
			// store details.
			val item = Store()
			item.popupError = true

			val webViewFragment = WebViewFragment()
			val bundle = Bundle()
			bundle.putString("store", activity!!.getJSONFromOBJ(item))
			webViewFragment.arguments = bundle
			activity?.supportFragmentManager?.beginTransaction()
				?.setCustomAnimations(
					R.anim.slide_in,
					R.anim.slide_out,
					R.anim.slide_left_in,
					R.anim.slide_out_right
				)
				?.add(R.id.main_fragment, webViewFragment)
				?.addToBackStack(activity?.localClassName)
				?.commit()

		}


	}

}
