/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login): see login/LoginManager.java.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/** A sign-in that Facebook accepted. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
