/*
 * A pair of flags from a user-existence check; both default to false.
 */
package com.Galvovik.models.app.login

data class UserExistData(
    val success : Boolean = false,
    val exists : Boolean = false
)
