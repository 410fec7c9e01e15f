/*
 * Mutable holder for one user's profile, balances, referral data and several policy and signature
 * strings; every property is nullable and starts as null.
 */
package com.Galvovik.models.app.login

/**
 * A plain class rather than a data class, so equality and toString come from Any.
 */
class UserDetails {
    var last_login: String?=null
    var picture:String?=null
    var affiliate_policy: String?=null
    var answers_urls_policy: String?=null
    var quiz_urls_policy: String?=null
    var user_urls_policy: String?=null
    var key_pair_id: String?=null
    var affiliate_signature: String?=null
    var quiz_urls_signature: String?=null
    var answers_urls_signature: String?=null
    var user_urls_signature: String?=null
    var username: String?=null

    var first_name: String?=null
    var last_name: String?=null
    var referral_code: String?=null
    var winnings_balance: Double?=null
    var total_winnings:Double?=null
    var total_games_won: Int?=null
    /**
     * Typed as Any?, so readers must check the runtime type before use.
     */
    var referred_by: Any?=null
    var winnings_minimum_cashout_amount: Double?=null
    var friend_count: Int? = null
    var friends: List<Any>? = null
    var email: String? = null
    var loginLinksExpire: String? = null
    var user_id: String? = null


}
