/*
 * Holds nullable friend count, games won, total winnings and winnings balance.
 */
package com.Galvovik.models.app.login

data class LoginDataRefreshFurther (
    var friend_count: Int?=null,

    var total_games_won: Int?=null,

    var total_winnings: Double?=null,
    var winnings_balance: Double?=null
)
