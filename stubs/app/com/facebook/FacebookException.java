/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login): see login/LoginManager.java.
 */
package com.facebook;

/** A sign-in that Facebook refused or that failed. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
