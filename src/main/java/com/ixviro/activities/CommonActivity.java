/*
 * Hosts one account-related screen at a time in a single frame container, picked from the
 * "intentAction" string extra once creation has finished. onCreate applies the theme and the
 * keyboard mode, then onPostCreate maps the action to a fragment and swaps it in. changeFragment
 * lets other code replace the shown fragment the same way. The login callback it implements has an
 * empty body here.
 */
package com.ixviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.fragments.ChangePasswordFragment;
import com.ixviro.fragments.ContactUsFragment;
import com.ixviro.fragments.DeleteAccountFragment;
import com.ixviro.fragments.ForgetPassword;
import com.ixviro.fragments.LoginCommonFragment;
import com.ixviro.fragments.RegisterFragment;
import com.ixviro.utils.CommonFunctions;

public class CommonActivity extends AppCompatActivity implements CallbackLogin {

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before setContentView so the inflated layout picks it up.
    new CommonFunctions(this).setTheme(this);
    setContentView(R.layout.activity_common);
    // ADJUST_PAN shifts the window to keep the focused field above the keyboard instead of
    // resizing it, and STATE_VISIBLE asks for the keyboard to be shown on entry.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
                                 WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

@Override
protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    // When the intent lacks the extra, getStringExtra below returns null, so no fragment is
    // loaded.
    if (getIntent() == null || !getIntent().hasExtra("intentAction")) {
        finish();
    }
    String action = getIntent().getStringExtra("intentAction");
    if (action != null) {
        switch (action) {
            case "forgetPassword":
                loadLoginFragment(new ForgetPassword(this));
                break;
            case "changePasswordFragment":
                loadLoginFragment(new ChangePasswordFragment());
                break;
            case "deleteAccountFragment":
                loadLoginFragment(new DeleteAccountFragment());
                break;
            case "registerFragment":
                loadLoginFragment(new RegisterFragment());
                break;
            case "contactUsFragment":
                loadLoginFragment(new ContactUsFragment());
                break;
            // "check" falls through, so it opens the same login fragment as "loginFragment". Any
            // unlisted action leaves the container empty.
            case "check":
            case "loginFragment":
                loadLoginFragment(new LoginCommonFragment());
                break;
            default:
                break;
        }
    }
    super.onPostCreate(savedInstanceState);
}

private void loadLoginFragment(Fragment fragment) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
            .beginTransaction();
    // The replace is committed without addToBackStack, so Back leaves the activity rather than
    // returning to an earlier fragment.
    fragmentTransaction.replace(R.id.coreActivityFrameLayout, fragment);
    fragmentTransaction.commit();
}

/**
 * Does the same replace-and-commit as loadLoginFragment, exposed publicly so the shown screen can
 * be swapped after start.
 */
public void changeFragment(Fragment fragment) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
            .beginTransaction();
    fragmentTransaction.replace(R.id.coreActivityFrameLayout, fragment);
    fragmentTransaction.commit();
}

@Override
public void responseLogin(boolean isSuccess, Object emailPhone, Object password, String fromWhere) {

}


}
