// Stand-in for the Facebook SDK's LoginManager: the sign-in service can't be had here, so a login
// always succeeds, later on the main looper, for one stand-in account. Its token is
// "standin-fb-token" unless the system property facebook.standin.token says otherwise.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken token = new AccessToken(
                System.getProperty("facebook.standin.token", "standin-fb-token"), "1000000000000001");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        // The stand-in keeps no session, so there is nothing to clear.
    }
}
