// Stand-in for the Facebook SDK's AccessToken: the sign-in service can't be had here; this just
// carries the stand-in account's token text and user id.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
