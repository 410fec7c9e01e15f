/*
 * Wraps one AblyItem as tokenDetails, which stays null unless set.
 */
package com.Galvovik.models.app.quizes

data class AblyResponse(var tokenDetails: AblyItem? = null)
