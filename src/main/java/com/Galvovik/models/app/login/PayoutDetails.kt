/*
 * Payout record fields, all nullable and null by default, so absent values stay null.
 */
package com.Galvovik.models.app.login

data class PayoutDetails(
    val user_id: String? = null,
    val payout_id: String? = null,
    val paypal_email: String? = null,
    val amount: Int? = null,
    val created_at: String? = null
)
