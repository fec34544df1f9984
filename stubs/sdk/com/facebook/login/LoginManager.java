/**
 * Stand-in for the Facebook login manager: there is no Facebook here, so a sign-in (started by
 * LoginButton) reports cancelled to the registered callback unless a test's own call gave an
 * account. A sign-in answers directly, with no login activity, so the callback manager never gets
 * a result. Test hook: LoginManager.setTestAccount() gives the user (Graph data: id, name, email)
 * that the next sign-ins succeed with; null takes it away. No session is kept, so logOut has
 * nothing to clear.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile JSONObject testAccount;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the user a sign-in succeeds with, or null for "cancelled". */
    public static void setTestAccount(JSONObject user) {
        testAccount = user;
    }

    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK routes results through it.
        this.callback = callback;
    }

    /**
     * Signs in with the permissions asked for: on the main looper, onSuccess with a token of the
     * test account that grants them, else onCancel.
     */
    public void logIn(Activity activity, Collection<String> permissions) {
        JSONObject user = testAccount;
        FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user != null) {
                AccessToken token = new AccessToken(user.toString(), "ixviro", user.optString("id"), permissions,
                        null, null, AccessTokenSource.WEB_VIEW, null, null, null);
                // No permission is ever reported as declined.
                callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), Collections.emptySet()));
            } else {
                callback.onCancel();
            }
        });
    }
}
