/**
 * Stand-in for the Firebase core: there is no Firebase project here, so initialising only
 * remembers the application context for the other Firebase stand-ins.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
