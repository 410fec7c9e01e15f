/*
 * Pairs optional user details with an optional access token, both defaulting to null.
 */
package com.Galvovik.models.app.login

data class LoginData (

    val user_details: UserDetails? = null,

    val access_token: String? = null
)
