/*
 * Wraps optional refreshed user details, which are null when absent.
 */
package com.Galvovik.models.app.login

data class LoginDataRefresh (
    val user_details: LoginDataRefreshFurther?=null
)
