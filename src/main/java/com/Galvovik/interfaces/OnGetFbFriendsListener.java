/*
 * Empty interface that declares no methods, so implementers owe nothing.
 */
package com.Galvovik.interfaces;

public interface OnGetFbFriendsListener{
}
