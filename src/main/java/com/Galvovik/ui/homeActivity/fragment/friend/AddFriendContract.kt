/*
 * Declares the methods linking the add-friend screen's view and presenter. The presenter fetches
 * friends, submits a referral code or loads data. The view receives the results, errors and
 * failures, and switches its loading and progress indicators.
 */
package com.Galvovik.ui.homeActivity.fragment.friend

import com.Galvovik.models.app.friend.FriendItem
import com.Galvovik.models.app.login.Terms
import com.Galvovik.ui.base.BaseView

import okhttp3.ResponseBody

interface AddFriendContract {
    interface View: BaseView{
        fun loginSuccess(success: Terms)
        fun loginSuccess()
        fun loginSuccessData(friends: ArrayList<FriendItem>)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun setLoading(isLoading: Boolean)
        fun setProgress(isLoading: Boolean)
    }

    interface Presenter{
        fun getFriends(map: HashMap<String, String>, user_id: String?)
        fun performSubmit(map: HashMap<String, String>, user_id: String?, referralCode: String)
        fun getData()
    }
}
