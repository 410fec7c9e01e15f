/*
 * Holds a pending balance as an Int and its last-update text, both nullable.
 */
package com.Galvovik.models.app.login

data class UserSp(
    val last_updated: String? = null,
    val pending_balance: Int? = null
)
