/*
 * Mutable request holder whose fields all start null and are set one by one.
 */
package com.Galvovik.models.app.login

 /**
  * A plain class rather than a data class, so equality is by identity.
  */
 class RequestPojoData {
     var username: String ?= null
     var phone: String ?= null
     var code: String ?= null
     var email: String ?= null
     var password: String ?= null
     var device_id: String ?= null
     var verification_code: String ?= null
     var referral_code: String ?= null
}
