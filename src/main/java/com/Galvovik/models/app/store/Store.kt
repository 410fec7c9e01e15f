/*
 * Describes one store with its affiliate links, logo, instruction texts, amount limits, fixed
 * amounts and redemption codes; every field is mutable and most default to null.
 */
package com.Galvovik.models.app.store

/**
 * Only fixed_amounts, popupError, instructions_waiting_checkout, hasUnusedAffiliate and
 * redemption_code are non-null with defaults; equality and copy cover all fields, and copy shares
 * the same list objects.
 */
data class Store(
    var affiliate_id: String? = null,
    var allow_variable: Boolean? = null,
    var affiliate_link: String? = null,
    var checkout_url_regex: String? = null,
    var logo: String? = null,
    var instructions_popup: String? = null,
    var affiliate_terms_link: String? = null,
    var name: String? = null,
    var variable_max_amount: Int? = null,
    var variable_min_amount: Int? = null,
    var fixed_amounts: ArrayList<Int> = arrayListOf(),
    var key: String? = null,
    var instructions_checkout: String? = null,
    var popupError: Boolean = false,
    var instructions_waiting_checkout: String = "",
    var instructions_unused: String? = null,
    var hasUnusedAffiliate: Boolean = false,
    var redemption_code: ArrayList<RedCode> = arrayListOf()
)
