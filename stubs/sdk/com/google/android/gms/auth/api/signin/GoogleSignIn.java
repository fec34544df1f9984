/**
 * Stand-in for Google sign-in: there is no Google account service here. The client's sign-in
 * intent stands for the account chooser; the result that comes back for it (from the host, as
 * the system would deliver it) is read by getSignedInAccountFromIntent, which succeeds with the
 * account a test's own call gave, and otherwise fails as cancelled.
 * Test hook: GoogleSignIn.setTestAccount() gives the account sign-ins succeed with; null takes it
 * away.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account of a sign-in result: a chooser that returned no data was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        if (data == null || account == null) {
            // Only whether data is null matters here; the real call reads the result inside the
            // intent.
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }

    /** Test hook: the account a sign-in succeeds with, or null for "cancelled". */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }
}
