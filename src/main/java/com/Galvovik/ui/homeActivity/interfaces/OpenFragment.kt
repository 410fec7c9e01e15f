package com.Galvovik.ui.homeActivity.interfaces

/**
 * Opens a screen for pos; pos may be null.
 */
interface OpenFragment{
    fun openFragment(pos : String?,
                     enabled : Boolean,
                     dateallowed : Boolean,
                     dateComplete : Boolean,
                     liveGame : Boolean,
                     upcomingGame: Boolean)
}
