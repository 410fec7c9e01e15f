/*
 * Pairs user details with an access token; both are publicly readable but only privately settable.
 */
package com.Galvovik.models.app.login

class Uuser {
    var user_details: UserDetails? = null
        private set
    var access_token: String? = null
        private set
}
