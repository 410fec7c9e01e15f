/*
 * Mirrors the login request fields, but its constructor requires a non-null key.
 */
package com.Galvovik.models.app.login

import com.google.gson.annotations.SerializedName

class LoginPojoDataTest(
    @SerializedName("Key-Pair-Id")
    var Key: String
)
{
    var email : String? = null
    var password : String? = null
    var access_token : String? = null
    var question : String? = null
    var quiz_id : String? = null
    var amount : Int? = null
    var user_id : String? = null
    var answer : String? = null
    var phone : String? = null
    var referral_code: String? = null
    var paypal_email: String? = null
    var Policy : String? = null
    var Signature : String? = null
}
