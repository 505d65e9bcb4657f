/*
 * Stand-in for Firebase's FirebaseApp (Google's analytics service, not served by Maven Central):
 * the members the app calls, with no connection to any service.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
