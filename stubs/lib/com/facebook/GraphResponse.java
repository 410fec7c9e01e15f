// Stand-in for the Facebook SDK's GraphResponse: the sign-in service can't be had here; the app
// only receives it alongside the profile JSON and never reads it.
package com.facebook;

public class GraphResponse {
}
