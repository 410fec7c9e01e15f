/*
 * Wraps the Facebook SDK login so an activity can sign a user in and then ask for the account's
 * name and email. The hosting activity creates one instance with its listener and calls
 * performLogin. It must forward its onActivityResult here so the CallbackManager can hand the
 * result to the callback registered in performLogin. After onFbLoginSuccess it may call
 * getUserProfile, which reads the token that success stored.
 */
package com.Galvovik.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Galvovik.interfaces.FacebookLoginListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Runs a Facebook login with the "email" and "public_profile" read permissions and, after a
 * success, the profile ("me") request, reporting both to the FacebookLoginListener.
 */
public class FacebookLogin {
    private final Activity activity;
    /**
     * Created once per instance; it receives the activity results passed to onActivityResult and
     * dispatches them to the callback registered with LoginManager.
     */
    private final CallbackManager callbackManager;
    private FacebookLoginListener listener;
    /**
     * Set only in onSuccess, and read by getUserProfile for the profile request.
     */
    private AccessToken accessToken;

    public FacebookLogin(Activity activity, FacebookLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Replaces the listener, so any later login or profile callback goes to the new one.
     */
    public void setFacebookLoginListener(FacebookLoginListener listener) {
        this.listener = listener;
    }

    public void performLogin() {
        // The callback is tied to callbackManager, so none of its three methods runs until a
        // result comes back through onActivityResult below.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                accessToken = result.getAccessToken();
                listener.onFbLoginSuccess(accessToken);
            }

            @Override
            public void onCancel() {
                listener.onFbLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFbLoginError(error);
            }
        });
        // Starts the Facebook login screen; its outcome returns later through the activity's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or the login result never
     * reaches the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Asks for the name and email of the account from the last successful login. */
    public void getUserProfile() {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Passes both the parsed JSON and the raw response to the listener unchanged.
                listener.onGetprofileSuccess(object, response);
            }
        });
        Bundle parameters = new Bundle();
        // Limits the returned profile to the two fields the request asks for.
        parameters.putString("fields", "name,email");
        request.setParameters(parameters);
        // Runs in the background; the listener hears of the result only when onCompleted fires.
        request.executeAsync();
    }
}
