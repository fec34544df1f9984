/*
 * Collects an email address, checks it on the device, confirms the network is reachable, then asks
 * the server for a password reset and shows the server's message. Control runs from onClick to
 * InternetServices.isOnline, back through response, and then to the API call, whose result arrives
 * in onResponse or onError. The progress bar appears on submit. It is hidden when the network is
 * missing, when the call fails or when a response arrives. Dismissing the success alert returns to
 * the previous screen.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.InternetServices;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ForgetPassword extends Fragment implements View.OnClickListener, CallBackResponse, ApiResponse {
    private EditText etEmail;
    private Context mContext;
    private final CallbackLogin mCallback;
    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    private ProgressBar pb;
    private RelativeLayout root;


    // Used by the system when it recreates the screen; the callback is then not set
    public ForgetPassword() {
        this(null);
    }

    public ForgetPassword(CallbackLogin handler) {
        mCallback = handler;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        // Both helpers need a context, so they are built here once the fragment is attached.
        commonFunctions = new CommonFunctions(this.mContext);
        internetServices = new InternetServices(this.mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pb = view.findViewById(R.id.pb);
        etEmail = view.findViewById(R.id.etEmail);
        root = view.findViewById(R.id.root);
        view.findViewById(R.id.bSave).setOnClickListener(this);
        // The back icon has its own listener, so it calls onBackPressed and does not go through
        // the onClick switch.
        view.findViewById(R.id.ivBack).setOnClickListener(v -> ((AppCompatActivity) mContext).onBackPressed());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bSave:
                // The address is trimmed before both checks and again when the request is sent, so
                // surrounding spaces never reach the server.
                String email = etEmail.getText().toString().trim();
                CommonFunctions commonFunctions = new CommonFunctions(getContext());
                if (email.isEmpty()) {
                    etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_email));
                } else if (!email.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_valid_email));
                } else {
                    pb.setVisibility(View.VISIBLE);
                    // The action and the "forgetAPI" data given here are what response checks
                    // before sending the request.
                    internetServices.isOnline(this, "actionInternetCheck", "forgetAPI");
                }
                break;

            case R.id.ivBack:
                ((AppCompatActivity) mContext).finish();
                break;
        }
    }

    @Override
    public void response(boolean isOnline, Object data, String action) {
        // Runs for every result, whether the network is reachable or not.
        commonFunctions.hideKeyboard();
        switch (action) {
            case "actionInternetCheck":
                if (isOnline) {
                    // The field is read again here, so an email cleared after submitting stops the
                    // request from being sent.
                    if (("forgetAPI").equals(data.toString()) && !etEmail.getText().toString().trim().isEmpty()) {
                        new ApiServiceInterface<Object>().get(this,
                                ApiGlobalAccess.getApiInterface().
                                        getForgot(etEmail.getText().toString().trim()), "forgetAPI", null);
                    }
                } else {
                    pb.setVisibility(View.GONE);
                    // The data value picks the message: "connectionNotAvailable" asks the user to
                    // enable internet, and any other value reports a weak connection.
                    commonFunctions.customSweetAlertListener(getString(R.string.internet), data.toString().equals("connectionNotAvailable") ?
                            getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
                }
                break;
        }
    }

    @Override
    public void onError(Throwable t, String action) {
        // Every failed call gets the same could-not-connect alert, whatever the action.
        pb.setVisibility(View.GONE);
        commonFunctions.customSweetAlertListener(getString(R.string.error), getString(R.string.could_not_connect_to_server), CommonFunctions.ERROR_TYPE);
    }

    @Override
    public void onResponse(Response response, String action, Object data) {
        pb.setVisibility(View.GONE);
        // An unsuccessful response only hides the progress bar and shows no alert.
        if (action.equals("forgetAPI") && response.isSuccessful()) {
            // Gson's toString keeps the JSON quotes around a string value, so a message of "Mail
            // sent" would print with its quotes, which replace removes. Dismissing the alert goes
            // back to the previous screen.
            commonFunctions.customSweetAlertListener(CommonFunctions.SUCCESS_TYPE, "",
                    ((JsonObject) response.body()).get("message").toString().replace("\"", ""), false, false,
                    new CallBackResponse() {
                        @Override
                        public void response(boolean isOnline, Object data, String action) {
                            ((AppCompatActivity) mContext).onBackPressed();
                        }
                    }, "", null);
        }
        // Also closes any progress dialog opened through CommonFunctions, whether or not the
        // request succeeded.
        commonFunctions.HideProgressDialog();
    }
}
