/*
 * Entry type, also used for ReferrealAdded.wheel_space; every field is nullable.
 */
package com.Galvovik.models.app.login

data class SpecsList(
    val key: String? = null,
    val label: String? = null,
    val color: String? = null,
    val amount: Int? = null
)
