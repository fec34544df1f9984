/*
 * Takes a new password and its confirmation, checks them, and sends the password to the server. A
 * save tap validates the fields, shows a progress dialog and asks InternetServices whether the
 * device is online, passing the password as the check's data. response then posts that data with
 * postChangePassword, or, when offline, closes the dialog and warns. onResponse and onError close
 * the dialog and report the outcome, and the success alert's listener finishes the host activity.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.InternetServices;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Response;

/**
 * Sets a new password for the logged-in user (user/reset-password, the bearer key names the user);
 * a success alert closes the screen.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener, CallBackResponse, ApiResponse {

    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private EditText etPassword, etConfirmPassword;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The helpers are built on attach because they need the context; the host must be an
        // AppCompatActivity, since back and the success listener cast mContext to one to finish
        // it.
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPassword = view.findViewById(R.id.etPassword);
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        view.findViewById(R.id.bSave).setOnClickListener(this);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            ((AppCompatActivity) mContext).finish();
            return;
        }
        // Both fields are trimmed, so surrounding spaces count toward neither the length nor the
        // match.
        String password = etPassword.getText().toString().trim();
        String cPassword = etConfirmPassword.getText().toString().trim();
        // Checks run in order and stop at the first failure: "abc" fails the 8-character rule, and
        // "abcdefgh" with confirmation "abcdefgi" fails the match, with the error shown on the
        // confirm field.
        if (password.isEmpty()) {
            etPassword.setError(commonFunctions.errorMessage(R.string.please_enter_password));
        } else if (password.length() < 8) {
            etPassword.setError(commonFunctions.errorMessage(R.string.password_8_digit));
        } else if (!password.equals(cPassword)) {
            etConfirmPassword.setError(commonFunctions.errorMessage(R.string.confirm_password_not_matched));
        } else {
            commonFunctions.ShowProgressDialog(getString(R.string.toast_please_wait));
            // The progress dialog stays up through the online check and the request; the offline
            // branch, onResponse and onError each hide it.
            internetServices.isOnline(this, "actionInternetCheck", password);
        }
    }

    @Override
    public void response(boolean isOnline, Object data, String action) {
        commonFunctions.hideKeyboard();
        if (isOnline) {
            // data is the password that onClick handed to isOnline, and the tag names this request
            // in onResponse and onError.
            new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().postChangePassword(data.toString()), "changePasswordAPI", null);
        } else {
            commonFunctions.HideProgressDialog();
            // data is compared with connectionNotAvailable to choose between the enable-internet
            // and weak-connection messages.
            commonFunctions.customSweetAlertListener(getString(R.string.internet), data.toString().equals("connectionNotAvailable") ?
                    getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object data) {
        commonFunctions.HideProgressDialog();
        if (response.isSuccessful()) {
            commonFunctions.customSweetAlertListener(CommonFunctions.SUCCESS_TYPE, "", getString(R.string.password_changed), false, false,
                    (status, object, action) -> ((AppCompatActivity) mContext).finish(), "", null);
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onError(Throwable t, String tag) {
        commonFunctions.HideProgressDialog();
        String message = t != null && t.getMessage() != null && !t.getMessage().isEmpty() ? t.getMessage() : getString(R.string.could_not_connect_to_server);
        // getActivity is null once the fragment is detached, so the snackbar is skipped then.
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message + " " + tag, Snackbar.LENGTH_LONG).show();
        }
    }
}
