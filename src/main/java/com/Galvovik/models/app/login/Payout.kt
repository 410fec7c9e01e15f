/*
 * Payout result with a success flag, optional payout details and an optional user; both objects
 * default to null.
 */
package com.Galvovik.models.app.login

data class Payout(
    val success: Boolean = false,
    var payout: PayoutDetails? = null,
    var user: Uuser? = null
)
