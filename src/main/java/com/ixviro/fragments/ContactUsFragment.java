/*
 * Takes a subject and a message and sends them to the server. A send tap checks that neither field
 * is blank, shows a progress dialog and asks InternetServices whether the device is online.
 * response then reads both fields again and posts them with getContactUs, or, when offline, closes
 * the dialog and warns. onResponse and onError close the dialog and report the result, and the
 * success alert's listener finishes the host activity.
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

import java.util.HashMap;

import retrofit2.Response;

/**
 * Sends the logged-in user's message to the team (user/contact); a success alert closes the screen.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener, CallBackResponse, ApiResponse {

    private Context mContext;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private EditText etSubject, etMessage;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext is kept for the helpers and for the activity casts; the host must be an
        // AppCompatActivity for back and success to finish it.
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSubject = view.findViewById(R.id.etSubject);
        etMessage = view.findViewById(R.id.etMessage);
        view.findViewById(R.id.bSend).setOnClickListener(this);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first miss, so only one field shows an error per
        // tap, and a subject of only spaces counts as empty.
        if (v.getId() == R.id.ivBack) {
            ((AppCompatActivity) mContext).finish();
        } else if (etSubject.getText().toString().trim().isEmpty()) {
            etSubject.setError(commonFunctions.errorMessage(R.string.please_enter_subject));
        } else if (etMessage.getText().toString().trim().isEmpty()) {
            etMessage.setError(commonFunctions.errorMessage(R.string.please_enter_message));
        } else {
            commonFunctions.ShowProgressDialog(getString(R.string.toast_please_wait));
            // The check's data is only a label; the subject and message are read again in
            // response, trimmed, after the check returns.
            internetServices.isOnline(this, "actionInternetCheck", "contactUsAPI");
        }
    }

    @Override
    public void response(boolean isOnline, Object data, String action) {
        // The keyboard is hidden on both paths, before either the request or the warning.
        commonFunctions.hideKeyboard();
        if (isOnline) {
            HashMap<String, String> params = new HashMap<>();
            params.put("subject", etSubject.getText().toString().trim());
            params.put("message", etMessage.getText().toString().trim());
            // A subject " Hi " and a message "Thanks" go out as subject=Hi and message=Thanks.
            new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getContactUs(params), "contactUsAPI", null);
        } else {
            commonFunctions.HideProgressDialog();
            // data is matched against connectionNotAvailable to pick the enable-internet message;
            // any other value gets the weak-connection one.
            commonFunctions.customSweetAlertListener(getString(R.string.internet), data.toString().equals("connectionNotAvailable") ?
                    getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object data) {
        commonFunctions.HideProgressDialog();
        if (response.isSuccessful()) {
            commonFunctions.customSweetAlertListener(CommonFunctions.SUCCESS_TYPE, "", getString(R.string.message_sent), false, false,
                    (status, object, action) -> ((AppCompatActivity) mContext).finish(), "", null);
        } else {
            // Replies with a non-success code are passed to commonCheckResponse.
            commonFunctions.commonCheckResponse(response);
        }
    }

    @Override
    public void onError(Throwable t, String tag) {
        commonFunctions.HideProgressDialog();
        // A null throwable, or one with no message, falls back to the could-not-connect text, and
        // the tag is appended.
        String message = t != null && t.getMessage() != null && !t.getMessage().isEmpty() ? t.getMessage() : getString(R.string.could_not_connect_to_server);
        if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), message + " " + tag, Snackbar.LENGTH_LONG).show();
        }
    }
}
