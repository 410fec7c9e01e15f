/*
 * Holds only a success flag, which is false unless set.
 */
package com.Galvovik.models.app.login

data class Success(
    val success: Boolean = false
)
