/*
 * Data class for one leaderboard row; all eight fields are nullable and default to null.
 */
package com.Galvovik.models.app.scoreboard

data class LeaderBoard(
    var first_name: String? = null,
    var last_name: String? = null,
    var username: String? = null,
    var user_id: String? = null,
    var score: Int? = null,
    var winnings: Double? = null,
    var picture: String? = null,
    var position: Int? = null)
