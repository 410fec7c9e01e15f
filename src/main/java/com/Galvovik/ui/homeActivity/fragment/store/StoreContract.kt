/*
 * Pairs the store screen's view and presenter. The presenter methods take a request map, a loading
 * flag and a user id, and results come back through the View callbacks.
 */
package com.Galvovik.ui.homeActivity.fragment.store

import com.Galvovik.models.app.login.UserDetails
import com.Galvovik.models.app.store.RedemeCode
import com.Galvovik.models.app.store.Store
import com.Galvovik.ui.base.BaseView
import okhttp3.ResponseBody

interface StoreContract {

    interface View : BaseView {
        /**
         * This overload gets the parsed store list. The loginSuccess below it gets a raw
         * ResponseBody instead.
         */
        fun loginSuccess(quizList: java.util.ArrayList<Store>, isSuccess: Boolean)
        fun loginFailure()
        fun setLoading(isLoading: Boolean)
        fun setProgress(isLoading: Boolean)
        fun loginSuccesss(quizList: RedemeCode?)
        fun apiRedemError()
        fun loginSuccess(errorBody: ResponseBody?)
        /**
         * Passes the raw error body together with the HTTP status code.
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)


    }

    interface Presenter {
        fun getStoreList(map: java.util.HashMap<String, String>, loading: Boolean, userId: String)
        fun getUserId(map: java.util.HashMap<String, String>, loading: Boolean, userId: String, dataUser: UserDetails)
        /**
         * Unlike the other two presenter methods, this one has a nullable user id and no loading
         * flag.
         */
        fun performSubmit(map: HashMap<String, String>, user_id: String?, affiliateID: String, amount: Int)


    }

}
