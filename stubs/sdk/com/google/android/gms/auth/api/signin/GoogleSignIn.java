/**
 * Stand-in for Google sign-in: there is no Google account service here, so a sign-in
 * (GoogleSignIn.getClient(context, options).silentSignIn(), a Task that needs no
 * activity result) fails as cancelled unless a test's own call gave an account.
 * Test hook: GoogleSignIn.setTestAccount() gives the account sign-ins succeed with;
 * null takes it away.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Test hook: the account a sign-in succeeds with, or null for "cancelled". */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    static GoogleSignInAccount testAccount() {
        return testAccount;
    }
}
