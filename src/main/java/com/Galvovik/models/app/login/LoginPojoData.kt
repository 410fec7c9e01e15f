/*
 * Holds nullable request fields: credentials, quiz data, amount, contact, referral, payout email
 * and signing values.
 */
package com.Galvovik.models.app.login

class LoginPojoData
{
    var email : String? = null
    var password : String? = null
    var access_token : String? = null
    var question : String? = null
    var quiz_id : String? = null
    // The amount is the only numeric field; every other field is a nullable string.
    var amount : Int? = null
    var user_id : String? = null
    var answer : String? = null
    var phone : String? = null
    var referral_code: String? = null
    var paypal_email: String? = null
    var Policy : String? = null
    var Signature : String? = null
    var key_pair_id : String? = null
}
