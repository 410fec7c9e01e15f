/*
 * Referral result whose defaults are never null: false, zero and default-constructed SpecsList and
 * UserSp objects.
 */
package com.Galvovik.models.app.login

data class ReferrealAdded(
    val success: Boolean = false,
    val referrer_amount: Int = 0,
    val wheel_space: SpecsList = SpecsList(),
    val user: UserSp = UserSp()
)
