package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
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
 * the screen, signs in with the provider, fills mapLogin from the account and hands over with
 * "actionSocialLoggedIn" (the screen then calls user/social-login).
 */
public abstract class SocialLoginFragment extends Fragment {

    private static final String TAG = "SocialLoginFragment";

    protected LoginButton loginButton;
    protected CommonFunctions commonFunctions;
    protected HashMap<String, String> mapLogin = new HashMap<>();
    private CallbackManager callbackManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        commonFunctions = new CommonFunctions(context);
    }

    /**
     * Call once loginButton is bound; the screen must be a View.OnClickListener and a
     * CallBackResponse.
     */
    protected void setListener(View root) {
        root.findViewById(R.id.bFacebook).setOnClickListener((View.OnClickListener) this);
        root.findViewById(R.id.bGoogle).setOnClickListener((View.OnClickListener) this);
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = loginResult.getProfile();
                socialLoggedIn(profile.getEmail(), profile.getName(), profile.getId(), "facebook");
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

    /** Google sign-in. */
    protected void signIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignIn.getClient(requireActivity(), options).silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                socialLoggedIn(account.getEmail(), account.getDisplayName(), account.getId(), "google");
            } else {
                AppLogger.putInfoLog(TAG, "Google sign-in cancelled: " + task.getException());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void socialLoggedIn(String email, String name, String socialId, String socialType) {
        mapLogin.clear();
        mapLogin.put("email", email);
        mapLogin.put("name", name);
        mapLogin.put("social_id", socialId);
        mapLogin.put("social_type", socialType);
        ((CallBackResponse) this).response(true, socialType, "actionSocialLoggedIn");
    }
}
