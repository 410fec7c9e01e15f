/*
 * Data class for one friends scoreboard row; all ten fields are nullable and default to null, and
 * equality compares every field.
 */
package com.Galvovik.models.app.scoreboard

data class FriendScoreboard(
        var first_name: String? = null,
        var last_name: String? = null,
        var username: String? = null,
        var user_id: String? = null,
        var is_me: Int? = null,
        var score: Int? = null,
        var winnings: Double? = null,
        var picture: String? = null,
        var image: String? = null,
        var position: Int? = null)
