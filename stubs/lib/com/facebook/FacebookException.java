// Stand-in for the Facebook SDK's FacebookException: the sign-in service can't be had here; the
// stand-in never raises it, it only exists for the app's error callbacks.
package com.facebook;

public class FacebookException extends RuntimeException {
}
