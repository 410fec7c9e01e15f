// Stand-in for the Facebook SDK's CallbackManager: the sign-in service can't be had here; no login
// screen is opened, so no activity result is ever the stand-in's to handle.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
