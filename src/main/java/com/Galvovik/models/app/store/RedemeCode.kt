/*
 * Groups a success flag and two ids with a nullable list of RedCode pairs.
 */
package com.Galvovik.models.app.store

data class RedemeCode(
    val success: Boolean = false,
    var redemption_code: ArrayList<RedCode>? = arrayListOf(),
    val code_id: String = "",
    val affiliate_id: String = ""
)
