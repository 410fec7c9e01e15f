/*
 * Callback contract for a Facebook login flow: success with an access token, error, cancel, and a
 * profile result as JSON with its Graph response.
 */
package com.Galvovik.interfaces;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public interface FacebookLoginListener {

    public void onFbLoginSuccess(AccessToken accessToken);

    public void onFbLoginError(FacebookException e);

    public void onFbLoginCancel();

    public void onGetprofileSuccess(JSONObject object, GraphResponse response);
}
