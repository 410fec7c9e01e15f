package com.Galvovik.ui.homeActivity.interfaces

/**
 * Opens a screen for quizId; quizId may be null.
 */
interface OpenFragment{
    fun openFragment(quizId : String?,
                     enabled : Boolean,
                     dateallowed : Boolean,
                     dateComplete : Boolean,
                     liveGame : Boolean,
                     upcomingGame: Boolean)
}
