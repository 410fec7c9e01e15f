/*
 * Declares a callback receiving an integer value and an adapter position.
 */
package com.Galvovik.interfaces

interface DateTime {
    fun callDateTime(value: Int, adapterPos: Int)
}
