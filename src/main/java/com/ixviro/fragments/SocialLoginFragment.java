/*
 * Turns a Facebook or Google sign-in into one hand-over to the subclass screen. setListener sends
 * both buttons' clicks to the subclass's onClick and registers the Facebook callback on a
 * CallbackManager, while signIn starts Google's account chooser. onActivityResult splits the
 * results by request code: Google's go to GoogleSignIn and all others go to the CallbackManager.
 * On success both paths end in socialLoggedIn, which rewrites mapLogin and calls the subclass's
 * response; cancellations and errors are only logged. setListener must run before any activity
 * result arrives, because the CallbackManager is created there.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.CommonFunctions;

import java.util.HashMap;

/**
 * Base of the login and register screens: sends the clicks of their Facebook and Google buttons to
 * the screen, signs in with the provider, fills mapLogin from the account (Facebook: the Graph API's
 * "me"; Google: the account chooser's result) and hands over with "actionSocialLoggedIn" (the
 * screen then calls user/social-login).
 */
public abstract class SocialLoginFragment extends Fragment {

    private static final String TAG = "SocialLoginFragment";
    /**
     * Request code of the Google chooser; onActivityResult treats every other code as Facebook's.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    protected LoginButton loginButton;
    protected CommonFunctions commonFunctions;
    /**
     * After a sign-in it holds exactly four keys; a value may be empty or null when the provider
     * gives none.
     */
    protected HashMap<String, String> mapLogin = new HashMap<>();
    private CallbackManager callbackManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new CommonFunctions is made on each attach and bound to the host context, so
        // subclasses can use it from onAttach on.
        commonFunctions = new CommonFunctions(context);
    }

    /**
     * Call once loginButton is bound; the screen must be a View.OnClickListener and a
     * CallBackResponse.
     */
    protected void setListener(View root) {
        root.findViewById(R.id.bFacebook).setOnClickListener((View.OnClickListener) this);
        root.findViewById(R.id.bGoogle).setOnClickListener((View.OnClickListener) this);
        // Created before registerCallback, which ties the Facebook callback to this manager.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Runs once the Graph request returns; me is null when the request failed, and
                // optString gives "" for a missing field.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (me, response) -> {
                    if (me != null) {
                        socialLoggedIn(me.optString("email"), me.optString("name"), me.optString("id"), "facebook");
                    } else {
                        AppLogger.putErrorLog(TAG, "Facebook user could not be read");
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Asynchronous: onSuccess returns at once and the hand-over happens later, in the
                // request's callback.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                AppLogger.putInfoLog(TAG, "Facebook sign-in cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                AppLogger.putErrorLog(TAG, "Facebook sign-in failed: " + error.getMessage());
            }
        });
    }

    /** Google sign-in: opens the account chooser, whose result comes to onActivityResult. */
    protected void signIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(requireActivity(), options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled chooser, such as RESULT_CANCELED with null data, makes the task fail, and
        // that is only logged.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                socialLoggedIn(account.getEmail(), account.getDisplayName(), account.getId(), "google");
            } else {
                AppLogger.putInfoLog(TAG, "Google sign-in cancelled: " + task.getException());
            }
        });
    }

    /**
     * The response's data argument is socialType, "facebook" or "google", so the screen can tell
     * the provider apart.
     */
    private void socialLoggedIn(String email, String name, String socialId, String socialType) {
        // Also drops any other keys put there before.
        mapLogin.clear();
        mapLogin.put("email", email);
        mapLogin.put("name", name);
        mapLogin.put("social_id", socialId);
        mapLogin.put("social_type", socialType);
        ((CallBackResponse) this).response(true, socialType, "actionSocialLoggedIn");
    }
}
