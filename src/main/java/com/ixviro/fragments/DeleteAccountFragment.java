/*
 * Deletes the current user's account from a single button tap and logs the user out. The tap shows
 * a progress dialog and asks InternetServices whether the device is online. response then posts
 * the delete request with a bearer header built from the saved login, or, when offline, closes the
 * dialog and warns. On success the saved preferences and the in-memory login are cleared, the
 * activity stack closes and the welcome screen opens. Other replies and failures close the dialog
 * and are reported.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.activities.WelcomeActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.retrofitCommon.UrlConstants;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Response;

/**
 * Deletes the logged-in user's account (user/delete); the user is then logged out and the welcome
 * screen opens.
 */
public class DeleteAccountFragment extends Fragment implements View.OnClickListener, CallBackResponse, ApiResponse {

    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;

    public DeleteAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The helpers are built on attach because they need the context.
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.bDelete).setOnClickListener(this);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            ((AppCompatActivity) mContext).finish();
        } else {
            // The tap starts the request directly, and the dialog stays up until one of the
            // outcome paths hides it.
            commonFunctions.ShowProgressDialog(getString(R.string.toast_please_wait));
            internetServices.isOnline(this, "actionInternetCheck", "deleteAccountAPI");
        }
    }

    @Override
    public void response(boolean isOnline, Object data, String action) {
        if (isOnline) {
            // The header is BEARER followed by the saved auth key; with no saved login the key
            // part is empty, so only BEARER is sent.
            ResponseLogin login = GlobalClass.getInstance().getLoginCredentials();
            new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().postDeleteAccount(
                    UrlConstants.API_REQUIRED.BEARER + (login != null ? login.getAuth_key() : "")), "deleteAccountAPI", null);
        } else {
            commonFunctions.HideProgressDialog();
            commonFunctions.customSweetAlertListener(getString(R.string.internet), data.toString().equals("connectionNotAvailable") ?
                    getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object data) {
        commonFunctions.HideProgressDialog();
        if (response.isSuccessful()) {
            // Logged out: the saved login goes, and the API is rebuilt without the bearer key.
            CustomSharedPreference.getInstance(mContext).clearPref();
            GlobalClass.getInstance().setLoginCredentials(null);
            ((AppCompatActivity) mContext).finishAffinity();
            // finishAffinity has just closed this activity and every one below it in the task, so
            // back cannot return to a logged-in screen; the fragment then starts the welcome
            // screen.
            startActivity(new Intent(mContext, WelcomeActivity.class));
        } else {
            // A failed reply leaves the login in place and goes to commonCheckResponse.
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onError(Throwable t, String tag) {
        commonFunctions.HideProgressDialog();
        // Uses the throwable's message when there is one, else the could-not-connect text, with
        // the tag appended.
        String message = t != null && t.getMessage() != null && !t.getMessage().isEmpty() ? t.getMessage() : getString(R.string.could_not_connect_to_server);
        // Skipped once the fragment is detached and getActivity returns null.
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message + " " + tag, Snackbar.LENGTH_LONG).show();
        }
    }
}
