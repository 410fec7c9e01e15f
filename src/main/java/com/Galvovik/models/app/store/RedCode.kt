/*
 * Holds one label and value pair; both stay null until assigned.
 */
package com.Galvovik.models.app.store

class RedCode {
    var label: String? = null
    var value: String? = null
}
