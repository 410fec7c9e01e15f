/*
 * Holds one friend's identifiers, names, username and image; every field is nullable.
 */
package com.Galvovik.models.app.friend

class FriendItem {

    var user_id: String? = null
    var first_name: String? = null

    var last_name: String? = null

    val username: String? = null

    val image: String? = null

}
