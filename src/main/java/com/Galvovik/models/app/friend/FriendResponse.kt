/*
 * Pairs a friend list, empty by default, with a nullable user id.
 */
package com.Galvovik.models.app.friend

data class FriendResponse(var friends: ArrayList<FriendItem> = arrayListOf(), var user_id: String? = null)
