/*
 * Registration result: a success flag and a reason string that defaults to empty.
 */
package com.Galvovik.models.app.login

data class RegisterData(
    val success: Boolean = false,
    val reason: String = ""
)
