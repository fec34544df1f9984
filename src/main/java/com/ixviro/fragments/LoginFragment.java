/*
 * Runs the email/password and social sign-in screen. Pressing login validates the fields, signs in
 * anonymously through SpecialUserUtils to check whether the address holds an active special
 * membership, and then hands the credentials to the CallbackLogin from the constructor or the
 * parent fragment. Social sign-in results reach response under actionSocialLoggedIn, pass an
 * internet check and a device-token lookup, and are posted as loginApi, whose reply comes back
 * through onResponse. userType, read from preferences when the view is made and changed by the
 * membership check, decides whether a successful reply is first recorded in Firestore before the
 * saved credentials open MainActivity.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixviro.R;
import com.ixviro.activities.CommonActivity;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.model.SpecialUser;
import com.ixviro.requestAPI.RequestLogin;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.speciallogin.SpecialUserUtils;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.Commons;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Response;

public class LoginFragment extends SocialLoginFragment implements View.OnClickListener, ApiResponse, CallBackResponse, PurchasesUpdatedListener {

    private Context mContext;
    private EditText etEmail, etPassword;
    private TextView pass;
    private ImageView fabBack;
    private ConstraintLayout root;
    /**
     * Starts empty and is replaced in onCreateView from preferences; loginValidate switches it to
     * the special type when the membership end date is valid, and loginViaEmailResponse compares
     * against that value to choose the Firestore path.
     */
    private String userType = "";

    /**
     * Receives the validated email and password from loginValidate; set by the one-argument
     * constructor or, when left null, taken from the parent fragment in onAttach.
     */
    private CallbackLogin mCallback;
    private FirebaseFirestore firebaseFirestore;
    private InternetServices internetServices;
    ImageView eye;
    /**
     * Tracks the state the eye toggle shows; starts false, matching a masked password field.
     */
    boolean passwordShown = false;
    /**
     * Built in onViewCreated and passed to haveActiveSubscription when the login reply arrives;
     * purchase updates come back to onPurchasesUpdated.
     */
    private BillingClient billingClient;

    public LoginFragment() {}

    public LoginFragment(CallbackLogin mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the keyboard opens, and asks for the
        // keyboard to be shown on entry.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // mContext is already set here because onAttach runs before onCreateView.
        userType = CustomSharedPreference.getInstance(mContext).getUserType();
        return inflater.inflate(R.layout.fragment_login1, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pass = view.findViewById(R.id.pass);
        etEmail = view.findViewById(R.id.etEmail);
        eye = view.findViewById(R.id.eye);
        etPassword = view.findViewById(R.id.etPassword);
        root = view.findViewById(R.id.root);
        // loginButton is a field of SocialLoginFragment; the bFacebook case of onClick clicks it
        // to start that sign-in.
        loginButton = view.findViewById(R.id.loginButton);
        fabBack = view.findViewById(R.id.fabBack);

        fabBack.setOnClickListener(v -> ((AppCompatActivity) mContext).onBackPressed());
        firebaseFirestore = FirebaseFirestore.getInstance();

        view.findViewById(R.id.bLogin).setOnClickListener(this);
        view.findViewById(R.id.pass).setOnClickListener(this);
        view.findViewById(R.id.forgot).setOnClickListener(this);

        setListener(view);

        eye.setOnClickListener(view1 -> {
            if (passwordShown) {
                eye.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.close_eye));
                passwordShown = false;
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordShown = true;
                eye.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.open_eye));
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type moves the cursor, so it is put back after the last
            // character.
            etPassword.setSelection(etPassword.getText().length());
        });

        //Keyboard Next Button Click
        etEmail.setOnEditorActionListener((v, actionId, event) -> {
            // The Next action on the email field submits the form instead of moving focus.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                view.findViewById(R.id.bLogin).performClick();
                return true;
            }
            return false;
        });

        // The fragment is its own purchases listener; no connection is started in this method.
        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Recreated by the system through the empty constructor: the hosting LoginCommonFragment is the callback
        if (mCallback == null) mCallback = (CallbackLogin) getParentFragment();
        // commonFunctions is inherited; both helpers need the attached context, so they are made
        // here and not in a constructor.
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any case runs.
        if (CommonFunctions.isInValidClick()) {
            return;
        }
        // The pass and forgot ids both open CommonActivity, told through the intentAction extra
        // which screen to show.
        switch (v.getId()) {
            case R.id.pass:
                Intent intent = new Intent(requireContext(), CommonActivity.class);
                intent.putExtra("intentAction", "registerFragment");
                startActivity(intent);
                break;
            case R.id.forgot:
                intent = new Intent(requireContext(), CommonActivity.class);
                intent.putExtra("intentAction", "forgetPassword");
                startActivity(intent);
                break;
            case R.id.bFacebook:
                // The previous Facebook session is logged out first so the login button starts a
                // fresh sign-in; without a connection a dialog is shown instead.
                if (InternetServices.connectedWifiCellular(mContext)) {
                    LoginManager.getInstance().logOut();
                    loginButton.performClick();
                } else {
                    commonFunctions.noInternetDialog();
                }
                break;
            case R.id.bGoogle:
                if (InternetServices.connectedWifiCellular(mContext)) {
                    signIn();
                } else {
                    commonFunctions.noInternetDialog();
                }
                break;
            case R.id.bLogin:
                loginValidate();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time: empty
     * email, malformed email, then empty password. Both values are trimmed, so a password of only
     * spaces counts as empty.
     */
    private void loginValidate() {
        String email = etEmail.getText().toString().trim();
        String pass = etPassword.getText().toString().trim();
        // This local instance shadows the inherited commonFunctions; the progress dialog shown and
        // hidden below belongs to it.
        CommonFunctions commonFunctions = new CommonFunctions(getContext());
        if (email.isEmpty()) {
            etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_email));
        } else if (!email.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_valid_email));
        } else if (pass.isEmpty()) {
            etPassword.setError(commonFunctions.errorMessage(R.string.please_enter_password));
        } else {
            commonFunctions.ShowProgressDialog(mContext.getResources().getString(R.string.logging_in));

            // The progress dialog closes as soon as the anonymous sign-in answers. If that sign-in
            // fails, the credentials are handed on without any membership check.
            SpecialUserUtils.INSTANCE.doAnonymousLogin(task -> {
                commonFunctions.HideProgressDialog();
                if (task.isSuccessful()) {
                    // When the lookup fails, mCallback is not called; when it succeeds, mCallback
                    // is called whether or not the membership is still valid.
                    SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(email, planActive -> {
                        if (planActive.isSuccessful()) {
                            String membershipEndDate = planActive.getResult().getString("membershipEndDate");

                            if (SpecialUserUtils.INSTANCE.isSubscriptionDateValid(membershipEndDate)) {
                                // A valid membership saves membershipCode and switches both the
                                // stored and the local user type, so the later login reply takes
                                // the Firestore path.
                                CustomSharedPreference.getInstance(mContext).setSpecialUserCode(planActive.getResult().getString("membershipCode"));
                                CustomSharedPreference.getInstance(mContext).setUserType("telekom");
                                userType = "telekom";
                            }
                            mCallback.responseLogin(true, email, pass, "loginButton1");
                        }
                    });
                } else {
                    mCallback.responseLogin(true, email, pass, "loginButton1");
                }
            });
        }
    }

    @Override
    public void onResponse(Response response, String TAG, Object argument) {
        // Only loginApi replies are handled; the progress dialog is hidden for every tag.
        if ("loginApi".equals(TAG)) {
            loginViaEmailResponse(response);
        }
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable t, String TAG) {
        {
            commonFunctions.HideProgressDialog();
            // TAG is appended to the shown text in both branches; without an activity nothing is
            // shown.
            if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
                if (getActivity() != null)
                    Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage()+" "+TAG, Snackbar.LENGTH_LONG).show();
            } else {
                if (getActivity() != null)
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server)+" "+TAG, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void response(boolean isSuccess, Object argument, String TAG) {
        switch (TAG) {
            // Sent after a social sign-in; the internet check answers through this method under
            // actionInternetCheck and passes actionSocialLoggedIn back as the argument.
            case "actionSocialLoggedIn":
                commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
                internetServices.isOnline(this, "actionInternetCheck", "actionSocialLoggedIn");
                break;
            case "actionInternetCheck":
                if (isSuccess) {
                    // Only a check started by a social sign-in leads to doLogin.
                    if ("actionSocialLoggedIn".equals(argument.toString())) {
                        doLogin();
                    }
                } else {
                    commonFunctions.HideProgressDialog();
                    // connectionNotAvailable picks the enable-internet message; any other argument
                    // is treated as a weak connection.
                    commonFunctions.customSweetAlertListener(getString(R.string.internet), (argument.toString().equals("connectionNotAvailable")) ? getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt), CommonFunctions.WARNING_TYPE);
                }
                break;
        }
    }
    /**
     * mapLogin belongs to SocialLoginFragment; the device token and type are added only once the
     * token lookup answers, and the request is sent from inside that callback, its reply arriving
     * in onResponse as loginApi.
     */
    private void doLogin() {
        ApiServiceInterface asi = new ApiServiceInterface();
        commonFunctions.getDeviceToken((isSuccess, argument, type) -> {
            mapLogin.put("device_token", argument.toString());// get token
            mapLogin.put("device_type", "android");
            asi.get(this, ApiGlobalAccess.getApiInterface().getLoginSocial(mapLogin), "loginApi", null);
        }, "DeviceToken");
    }
    /**
     * The body's string form is parsed into RequestLogin. A successful reply for a special-type
     * user with no active subscription goes through Firestore first; every other parsed reply,
     * failed ones included, goes straight to handleLoginResponse, and non-200 or empty replies go
     * to commonCheckResponse.
     */
    private void loginViaEmailResponse(Response Response) {
        if (Response.code() == 200 && Response.body() != null) {
            RequestLogin Model = new Gson().fromJson(Response.body().toString(), RequestLogin.class);
            if (Model.getStatus() && userType != null && userType.equals("telekom") && !SpecialUserUtils.INSTANCE.haveActiveSubscription(billingClient)) {
                // Only the first entry of data is used, here and in handleLoginResponse.
                String name = Model.getData().get(0).getName();
                String email = Model.getData().get(0).getEmail();

                commonFunctions.ShowProgressDialog("Wait...");

                SpecialUserUtils.INSTANCE.isUserExistedInFirebase(email, exist -> {
                    if (exist.isSuccessful()) {
                        String mail = exist.getResult().getString("email");
                        // A record without an email field leads to a new record for this address,
                        // written with a masked password.
                        if (mail == null) {
                            performLoginWithFirestore(name, email, "*******", Model);
                        } else {
                            String membershipCodeBackend = exist.getResult().getString("membershipCode");
                            String membershipCodeLocal = CustomSharedPreference.getInstance(mContext).getSpecialUserCode();

                            // Login continues here only when both the stored and the local
                            // membership codes are non-empty; otherwise, and when the lookup
                            // fails, the screen stays as it is.
                            if (membershipCodeBackend != null && !membershipCodeBackend.isEmpty() && membershipCodeLocal != null && !membershipCodeLocal.isEmpty()) {
                                CustomSharedPreference.getInstance(mContext).setSpecialUserCode(membershipCodeLocal);
                                SpecialUserUtils.INSTANCE.markCodeInactive(mContext);
                                handleLoginResponse(Model);
                            }
                        }
                    }
                });
            } else {
                handleLoginResponse(Model);
            }
        } else {
            commonFunctions.commonCheckResponse(Response);
        }
    }

    private void performLoginWithFirestore(String name, String email, String pass, RequestLogin Model) {
        // The document id is the email, so a later write for the same address replaces the earlier
        // record.
        CollectionReference reference = firebaseFirestore.collection("telekom_users");
        String currentDate = Commons.getCurrentDate();
        String dateAfter = Commons.getDateAfter();
        String specialUserCode = CustomSharedPreference.getInstance(mContext).getSpecialUserCode();

        SpecialUser specialUser = new SpecialUser(email, name, pass, currentDate, dateAfter, specialUserCode);
        // Login continues only after the write succeeds; a failed write shows the error in a toast
        // and stops there.
        reference.document(email).set(specialUser).addOnSuccessListener(unused -> {
            String message = mContext.getResources().getString(R.string.user_data_saved);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            SpecialUserUtils.INSTANCE.markCodeInactive(mContext);
            handleLoginResponse(Model);
        }).addOnFailureListener(e -> {
            String message = mContext.getResources().getString(R.string.user_data_fail_to_save);
            Toast.makeText(mContext, message + "\n" + e, Toast.LENGTH_SHORT).show();
        });
    }

    private void handleLoginResponse(RequestLogin Model) {
        // A true status needs a non-empty data list. The first entry is kept both in preferences
        // as JSON and in GlobalClass, and finishAffinity closes this activity and those below it
        // in the task before MainActivity starts.
        if (Model.getStatus()) {
            CustomSharedPreference.getInstance(mContext).saveCredentialsDetail(new Gson().toJson(Model.getData().get(0)));
            GlobalClass.getInstance().setLoginCredentials(Model.getData().get(0));
            ((AppCompatActivity) mContext).finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class));
        } else {
            Snackbar.make(root, Model.getError().getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Purchase updates from the billing client built in onViewCreated end here and change nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }
}
