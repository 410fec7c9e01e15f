/*
 * Declares a callback carrying one boolean flag for its implementer to act on.
 */
package com.Galvovik.interfaces

interface ShowHideMenu
{
    fun showHideMenu(value : Boolean)
}
