/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login): see login/LoginManager.java.
 */
package com.facebook;

/** The token that Facebook gave the signed-in account, and that account's user id. */
public final class AccessToken {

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
