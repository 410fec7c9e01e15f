/*
 * Immutable app-wide settings: API base URL, minimum app version, terms, rules, sharing and
 * referral texts, cashout messages and minimum cashout amounts.
 */
package com.Galvovik.models.app.login

/**
 * Every property defaults to null, so values that are never supplied stay null.
 */
data class Terms(
    val api_base_url : String? = null,
    val minimum_require_app_version : Int?=null,
    val app_terms_and_conditions : String?=null,
    val friends_share_button_title : String?=null,
    val friends_share_message:String?=null,
    val referral_requirements : String?=null,
    val winnings_cashout_message : String?=null,
    val winnings_minimum_cashout_amount : Double? = null,
    val affiliate_minimum_cashout_amount: Double? = null,
    val app_rules: String? = null,
    val show_android_email : Boolean? = null)
