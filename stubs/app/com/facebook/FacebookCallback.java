/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login): see login/LoginManager.java.
 */
package com.facebook;

/** The outcome of a Facebook sign-in. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
