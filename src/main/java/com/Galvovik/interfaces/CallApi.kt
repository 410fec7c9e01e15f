/*
 * Declares a callback taking a completion flag and an integer game status.
 */
package com.Galvovik.interfaces

interface CallApi
{
    fun apiCallApi(completeGame : Boolean , gameStatus : Int)
}
