/**
 * Stand-in for the Facebook login manager: there is no Facebook here, so a sign-in (started by
 * LoginButton) reports cancelled unless a test's own call gave an account.
 * Test hook: LoginManager.setTestAccount() gives the account the next sign-ins succeed with;
 * null takes it away. No session is kept, so logOut has nothing to clear.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile Profile testAccount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account a sign-in succeeds with, or null for "cancelled". */
    public static void setTestAccount(Profile account) {
        testAccount = account;
    }

    public void logOut() {
    }

    /**
     * The sign-in LoginButton starts: answers on the main looper with onSuccess for the test
     * account, else onCancel.
     */
    public void logIn(FacebookCallback<LoginResult> callback) {
        Profile account = testAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) {
                callback.onSuccess(new LoginResult(account));
            } else {
                callback.onCancel();
            }
        });
    }
}
