// Stand-in for the Appsee analytics SDK: the analytics service isn't served here, so start() does
// nothing.
package com.appsee;

public final class Appsee {
    public static void start() {
    }
}
