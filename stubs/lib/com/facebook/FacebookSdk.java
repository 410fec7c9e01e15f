// Stand-in for the Facebook SDK's FacebookSdk: the sign-in service can't be had here, so this only
// hands back the running application's context, which the real SDK holds from app start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
