/*
 * Wraps a mutable list of SpecsList entries that starts empty.
 */
package com.Galvovik.models.app.login

data class Specs(
    var spaces: ArrayList<SpecsList> = arrayListOf()
)
