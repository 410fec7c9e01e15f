/*
 * Empty class with no members, distinct from the Success data class.
 */
package com.Galvovik.models.app.login

 class Sucess {
}
