/*
 * Carries an access token, device id, verification code and phone, all nullable.
 */
package com.Galvovik.models.app.login

class FacebookPojoData
{
    var access_token : String? = null
    var device_id : String? = null
    var verification_code : String? = null
    var phone : String? = null
}
