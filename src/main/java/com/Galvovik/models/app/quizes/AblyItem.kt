/*
 * Mutable token-details holder whose six fields all start null until assigned.
 */
package com.Galvovik.models.app.quizes

class AblyItem {
    var token: String? = null
    var keyName: String? = null
    var issued: Long? = null
    var expires: Long? = null
    var capability: String? = null
    var clientId: String? = null
}
