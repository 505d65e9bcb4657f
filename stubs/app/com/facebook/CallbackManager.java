/*
 * Stand-in for Facebook's login SDK (com.facebook.android:facebook-login): see login/LoginManager.java.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Hands the result of the Facebook app's login page, which the activity receives, to the callback registered for it. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
