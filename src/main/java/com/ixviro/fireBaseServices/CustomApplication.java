/*
 * Process-wide setup that runs before any activity or service: font scaling is applied while the
 * base context is attached, then onCreate starts Firebase and Crashlytics, restores the saved
 * login JSON into the shared GlobalClass instance, applies the night-mode setting, sets Realm's
 * default configuration, tags analytics with the stored email and starts Branch.
 */
package com.ixviro.fireBaseServices;

import android.app.Application;
import android.content.Context;

import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class CustomApplication extends Application {

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, since getResources reads through the base context
        // that call attaches.
        CommonFunctions.adjustFontScale(getResources().getConfiguration(), base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        String userDetails = CustomSharedPreference.getInstance(this).getCredentialsDetail();
        // A null preference means no saved login, so loginCredentials is left untouched.
        if (userDetails != null) {
            ResponseLogin response = new Gson().fromJson(userDetails, ResponseLogin.class);
            GlobalClass.getInstance().loginCredentials = response;
        }
        CommonFunctions.isNightModeEnabled(getBaseContext());

        Realm.init(this);
        // A schema change deletes the local Realm file instead of migrating it, and write
        // transactions are permitted on the main thread.
        RealmConfiguration config = new RealmConfiguration.Builder()
                                            .allowWritesOnUiThread(true)
                                            .deleteRealmIfMigrationNeeded()
                                            .build();
        Realm.setDefaultConfiguration(config);

        // FCM and Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String loggedInUser = CustomSharedPreference.getInstance(this).getCredentialsDetail();
        if (loggedInUser != null) {
            ResponseLogin loginResponse = new Gson().fromJson(loggedInUser, ResponseLogin.class);
            AppLogger.putErrorLog("EMAIL -> ", loginResponse.getEmail());
            mFirebaseAnalytics.setUserId(loginResponse.getEmail());
        }else{
            // With no saved login the analytics user id is set to an empty string.
            mFirebaseAnalytics.setUserId("");
        }

        // Initialize the Branch SDK
        Branch.getAutoInstance(this);
    }
}
