/*
 * Drives the sign-up screen: it validates the name, email and password fields, records the consent
 * checkbox choice, and sends the new account through a chain of callbacks. Each network step first
 * goes through internetServices.isOnline, whose answer returns to response() under the tag
 * "actionInternetCheck" with the waiting step's tag as the payload. The API calls themselves then
 * report back to onResponse() or onError() under their own tags. After registration it logs in by
 * email and moves to InterestFragment, while a social login ends in MainActivity. For the special
 * user type the user is also written to Firestore before the login continues; on the register path
 * this happens only when no active subscription is found through the billing client.
 */
package com.ixviro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.analytics.ConsentForm;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customClasses.CustomTextViewRegular;
import com.ixviro.customClasses.FontCache;
import com.ixviro.defaultPojo.DefaultPojo;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Register Fragment Class
 * This class contains the functionality to register a new account
 */
public class RegisterFragment extends SocialLoginFragment implements View.OnClickListener, CallBackResponse, ApiResponse, PurchasesUpdatedListener {

    // variables required for the view and common object
    private Context mContext;
    /**
     * Shared helper for progress dialogs, alert dialogs and field error text; built in onAttach,
     * so it is null before the fragment is attached.
     */
    private CommonFunctions commonFunctions;
    private ImageView eyeP, eye;
    private CustomTextViewRegular login;
    private EditText etName, etEmail, etPassword, etConfirmPassword;
    /**
     * Reports connectivity asynchronously back to response(); also built in onAttach.
     */
    private InternetServices internetServices;
    /**
     * Anchor view for the Snackbar messages shown on API and Firestore failures.
     */
    private ConstraintLayout root;
    // Variables required for firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Used both for the consent status update and, through performSpecialLogin, for writing
     * special-user records.
     */
    private FirebaseFirestore firebaseFirestore;

    /**
     * The user type is read here because registerAPIResponse and loginViaEmailResponse branch on
     * it; mContext is already set because onAttach runs before onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //read the stored user type and inflate the layout
        userType = CustomSharedPreference.getInstance(mContext).getUserType();
        return inflater.inflate(R.layout.res_register, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eyeP = view.findViewById(R.id.eyeP);
        eye = view.findViewById(R.id.eye);
        login = view.findViewById(R.id.login);
        etName = view.findViewById(R.id.etName);
        etEmail = view.findViewById(R.id.etEmail);
        etPassword = view.findViewById(R.id.etPassword);
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        root = view.findViewById(R.id.root);
        // loginButton is not declared in this class; it is inherited, and onClick clicks it
        // programmatically for the Facebook flow.
        loginButton = view.findViewById(R.id.loginButton);
        tvConsent = view.findViewById(R.id.tvConsent);
        checkBox = view.findViewById(R.id.checkBoxConsent);
        // Must follow the tvConsent lookup above, since it sets the clickable consent text on that
        // view.
        applyClickListenerOnAGB();


        //toggle eye icon shows or hides the confirm password
        eye.setOnClickListener(v -> {
            // confirmPasswordShown holds the current state; each tap flips it and swaps the icon
            // and input type together, so the icon always matches what the field shows.
            if (confirmPasswordShown) {
                eye.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.close_eye));
                confirmPasswordShown = false;
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                confirmPasswordShown = true;
                eye.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.open_eye));
                etConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type resets the cursor, so it is moved back to the end of the
            // text.
            etConfirmPassword.setSelection(etConfirmPassword.getText().length());
        });

        //toggle eye icon shows or hides the password
        eyeP.setOnClickListener(v -> {
            // Same toggle as above, for the main password field with its own flag.
            if (passwordShown) {
                eyeP.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.close_eye));
                passwordShown = false;
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordShown = true;
                eyeP.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.open_eye));
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            etPassword.setSelection(etPassword.getText().length());
        });

        //setOnclickListeners
        view.findViewById(R.id.fabBack).setOnClickListener(this);
        view.findViewById(R.id.bRegister).setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
        setListener(view);

        //various other initializations
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        firebaseFirestore = FirebaseFirestore.getInstance();
        // Must run after checkBox is bound above; until the user taps the box, isChecked stays
        // false, so consent is recorded as not given.
        checkBoxHandling();
        // Built with this fragment as its purchases listener, and later passed to
        // haveActiveSubscription when a special user registers.
        billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();

    }

    /**
     * Turns the consent string into two clickable links that open the policy pages in a WebView
     * dialog via showDialog; LinkMovementMethod is what lets the TextView deliver the span clicks.
     */
    private void applyClickListenerOnAGB() {
        String consentText = mContext.getResources().getString(R.string.consent_text);
        SpannableString consentSpannable = new SpannableString(consentText);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showDialog(mContext.getResources().getString(R.string.privacy_policy), "https://legal.example/privacy-policy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link text in the primary dark colour without the default underline.
                ds.setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showDialog(mContext.getResources().getString(R.string.term_conditions), "https://legal.example/term-condition");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(false);
            }
        };
        // The span ranges are fixed character offsets into consent_text (end exclusive). Any
        // change to that string's wording, or a translation with different lengths, must update
        // them, or the links cover the wrong words. An end past the string length makes setSpan
        // throw.
        consentSpannable.setSpan(clickableSpan1, 19, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentSpannable.setSpan(clickableSpan2, 47, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Typeface typeface = FontCache.getTypeface("sf-ui-display-medium.otf", mContext);
        tvConsent.setTypeface(typeface);
        tvConsent.setText(consentSpannable);
        tvConsent.setClickable(true);
        tvConsent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Built only after all fields pass validation; response() checks it for null before calling
     * the register API.
     */
    private HashMap<String, String> mapRegister;
    /**
     * Visibility flags for the two password fields, flipped by the eye icons.
     */
    boolean confirmPasswordShown = false;
    boolean passwordShown = false;

    private CheckBox checkBox;
    /**
     * Boxed copy of the checkbox state, kept in sync by checkBoxHandling and read when
     * registering.
     */
    private Boolean isChecked = false;

    private void checkBoxHandling() {
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.isChecked = isChecked);
    }

    /**
     * With consent given, ConsentForm stores it for this email. Without consent, the user_consent
     * document keyed by the email has its status set to false. If that update fails, for example
     * because no such document exists, ConsentForm stores a false consent instead; on success only
     * the local preference is cleared.
     */
    private void initiateConsentProcess(boolean isGivenConsent, String email) {
        if (isGivenConsent) {
            ConsentForm.INSTANCE.storeConsent(mContext, true, email);
        } else {
            firebaseFirestore.collection("user_consent").document(email)
                    .update("status", false)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            ConsentForm.INSTANCE.storeConsent(mContext, false, email);
                        } else {
                            CustomSharedPreference.getInstance(mContext).setUserConsent(false);
                        }
                    });
        }
    }

    /**
     * Keeps the context and builds the helpers here, and every other method relies on these being
     * set. mContext is cast to AppCompatActivity and CommonActivity elsewhere, so the host must be
     * one of those.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        if (CommonFunctions.isInValidClick()) {
            return;
        }

        // The bFacebook and bGoogle cases are reached only if those buttons get this fragment as
        // their listener outside onViewCreated, since only fabBack, bRegister and login are wired
        // there directly.
        switch (view.getId()) {
            case R.id.fabBack:
                //close the hosting activity
                ((AppCompatActivity) mContext).finish();
                break;
            case R.id.bRegister:
                //on register button all fields are validated
                checkRegisterValidate();
                break;
            case R.id.login:
                //to start the LoginFragment
                Intent intent = new Intent(requireContext(), CommonActivity.class);
                intent.putExtra("intentAction", "loginFragment");
                startActivity(intent);
                break;
            case R.id.bFacebook:
                // Logs out of any previous Facebook session first, so performClick on the
                // inherited login button starts a fresh sign-in.
                if (InternetServices.connectedWifiCellular(mContext)) {
                    //Facebook login
                    LoginManager.getInstance().logOut();
                    loginButton.performClick();
                } else {
                    commonFunctions.noInternetDialog();
                }
                break;
            case R.id.bGoogle:
                if (InternetServices.connectedWifiCellular(mContext)) {
                    //Google sign-in
                    signIn();
                } else {
                    commonFunctions.noInternetDialog();
                }
                break;
        }
    }

    //all edittext validation checked
    private void checkRegisterValidate() {
        // All four inputs are trimmed, so spaces around a password are dropped both here and when
        // the same fields are read again for the email login.
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String cPassword = etConfirmPassword.getText().toString().trim();
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // Checks run in order and stop at the first failure, which gets the error text and focus;
        // only when every check passes is anything sent.
        if (name.isEmpty()) {
            etName.setError(commonFunctions.errorMessage(R.string.please_enter_name));
            etName.setFocusable(true);
            etName.requestFocus();
        } else if (email.isEmpty()) {
            etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_email));
            etEmail.setFocusable(true);
            etEmail.requestFocus();
        } else if (!email.matches(EMAIL_PATTERN)) {
            etEmail.setError(commonFunctions.errorMessage(R.string.please_enter_valid_email));
            etEmail.setFocusable(true);
            etEmail.requestFocus();
        } else if (password.isEmpty()) {
            etPassword.setError(commonFunctions.errorMessage(R.string.please_enter_password));
            etPassword.setFocusable(true);
            etPassword.requestFocus();
        } else if (password.length() < 8) {
            etPassword.setError(commonFunctions.errorMessage(R.string.password_8_digit));
            etPassword.setFocusable(true);
            etPassword.requestFocus();
        } else if (cPassword.isEmpty()) {
            etConfirmPassword.setError(commonFunctions.errorMessage(R.string.please_enter_confirm_password));
            etConfirmPassword.setFocusable(true);
            etConfirmPassword.requestFocus();
        } else if (!password.equals(cPassword)) {
            etConfirmPassword.setError(commonFunctions.errorMessage(R.string.confirm_password_not_matched));
            etConfirmPassword.setFocusable(true);
            etConfirmPassword.requestFocus();
        } else {
            //request a API parameter
            mapRegister = new HashMap<>();
            mapRegister.put("name", name);
            mapRegister.put("email", email);
            mapRegister.put("password", password);
            // Request the User to register with internet check
            commonFunctions.ShowProgressDialog(getString(R.string.signing_up));
            // Only asks for connectivity; the register call itself is made in response() when the
            // check returns with the payload registerAPI.
            internetServices.isOnline(this, "actionInternetCheck", "registerAPI");
            // Store the user's consent choice
            initiateConsentProcess(isChecked, email);
        }
    }

    /**
     * Writes a SpecialUser record keyed by email to the special-user Firestore collection, with
     * today's date, an end date from Commons.getDateAfter and the stored special code. On success,
     * apiCall true finishes a social login through handleSocialLoginResponse, while false starts
     * the email login through the actionDone internet check; either way the code is then marked
     * inactive. On failure only a toast with the error is shown.
     */
    private void performSpecialLogin(String name, String email, String password, boolean apiCall, RequestLogin requestLogin) {
        // Add special user data to the special users collection
        CollectionReference telekomUserRef = firebaseFirestore.collection("telekom_users");
        String creationDate = Commons.getCurrentDate();
        String subscriptionEndDate = Commons.getDateAfter();
        String code = CustomSharedPreference.getInstance(mContext).getSpecialUserCode();
        SpecialUser specialUser = new SpecialUser(email, name, password, creationDate, subscriptionEndDate, code);
        telekomUserRef.document(email).set(specialUser).addOnSuccessListener(aVoid -> {
            if (apiCall) {
                handleSocialLoginResponse(requestLogin);
            } else {
                String msg = mContext.getResources().getString(R.string.user_data_saved);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // If user creation is successful, directly start the login using the registered API
                commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
                internetServices.isOnline(this, "actionInternetCheck", "actionDone");
            }
            // Runs in both branches once the record is saved, so the code counts as used from then
            // on.
            SpecialUserUtils.INSTANCE.markCodeInactive(mContext);
        }).addOnFailureListener(e -> {
            String msg = mContext.getResources().getString(R.string.user_data_fail_to_save);
            Toast.makeText(mContext, msg + "\n" + e, Toast.LENGTH_SHORT).show();
        });
    }

    //API class response
    @Override
    public void response(boolean status, Object objectResponse, String apiName) {
        // Dispatches callbacks by tag: apiName names the event, and for actionInternetCheck the
        // objectResponse carries the tag of the step waiting on connectivity.
        switch (apiName) {
            case "actionInterest":
                //to start the InterestFragment
                ((CommonActivity) mContext).changeFragment(new InterestFragment());
                break;
            // Goes back through the internet check before doLogin runs, with a logging-in dialog
            // shown meanwhile.
            case "actionSocialLoggedIn":
                commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
                internetServices.isOnline(RegisterFragment.this, "actionInternetCheck", "actionSocialLoggedIn");
                break;
            case "actonLoginAfterRegistered":
                //To load the FragmentLogin
                ((CommonActivity) mContext).changeFragment(new LoginCommonFragment());
                break;
            case "actionInternetCheck":
                // Check for the internet after which actual API calls handled
                if (status) {
                    // Each payload matches a tag passed to isOnline elsewhere in this class; any
                    // other payload does nothing here.
                    switch (objectResponse.toString()) {
                        case "actionSocialLoggedIn":
                            doLogin();
                            break;
                        case "registerAPI":
                            // Call the register API
                            if (mapRegister != null) {
                                new ApiServiceInterface<RegisterFragment>().get(this, ApiGlobalAccess.getApiInterface().getRegister(mapRegister), "registerAPI", null);
                            } else {
                                Snackbar.make(root, getString(R.string.something_went), Snackbar.LENGTH_LONG).show();
                            }
                            break;
                        case "actionDone":
                            // The login reuses the email and password fields as they are now. The
                            // trimmed password is also passed as the payload, so
                            // loginViaEmailResponse can store it with the credentials.
                            new ApiServiceInterface<RegisterFragment>().get(this, ApiGlobalAccess.getApiInterface().getLogin(etEmail.getText().toString().trim(), etPassword.getText().toString().trim()), "doneApi", etPassword.getText().toString().trim());
                            break;
                    }
                } else {
                    String error;
                    commonFunctions.HideProgressDialog();
                    // connectionNotAvailable means no network; any other failure payload is
                    // treated as a weak connection.
                    if (objectResponse.toString().equals("connectionNotAvailable")) {
                        error = getString(R.string.please_enable_your_internet);
                    } else {
                        error = getString(R.string.found_weak_internt);
                    }
                    commonFunctions.customSweetAlertListener(getString(R.string.internet), error, CommonFunctions.WARNING_TYPE);
                }
                break;
        }
    }

    /**
     * Fetches a device token asynchronously, adds it and the platform type to the inherited
     * mapLogin, then calls the social login API tagged loginApi from inside that callback.
     */
    private void doLogin() {
        ApiServiceInterface<RegisterFragment> apiServiceInterface = new ApiServiceInterface<>();
        commonFunctions.getDeviceToken((status, objectResponse, apiName) -> {
            mapLogin.put("device_token", objectResponse.toString());
            mapLogin.put("device_type", "android");
            apiServiceInterface.get(this, ApiGlobalAccess.getApiInterface().getLoginSocial(mapLogin), "loginApi", null);
        }, "DeviceToken");
    }


    /**
     * Routes each API response by the tag given to ApiServiceInterface.get; doneApi and loginApi
     * go to different overloads of loginViaEmailResponse. registerAPI leaves the dialog to
     * registerAPIResponse, since that path may continue into another call.
     */
    @Override
    public void onResponse(Response data, String apiName, Object objectResponse) {
        switch (apiName) {
            case "doneApi":
                loginViaEmailResponse(data, objectResponse);
                commonFunctions.HideProgressDialog();
                break;
            case "loginApi":
                loginViaEmailResponse(data);
                commonFunctions.HideProgressDialog();
                break;
            case "registerAPI":
                //api response for register
                registerAPIResponse(data);
                break;
            default:
                commonFunctions.HideProgressDialog();
                break;

        }
    }

    /**
     * Hides the progress dialog and shows the exception message, or a generic could-not-connect
     * text when it has none, with the API tag appended; nothing is shown once the fragment has no
     * activity.
     */
    @Override
    public void onError(Throwable t, String apiName) {
        commonFunctions.HideProgressDialog();
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty() && getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage() + " " + apiName, Snackbar.LENGTH_LONG).show();
        } else if (getActivity() != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server) + " " + apiName, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Handles three outcomes: a 200 with a body, a 400 for the special user type, and everything
     * else, which goes to commonCheckResponse.
     */
    private void registerAPIResponse(Response data) {
        if (data.code() == 200 && data.body() != null) {
            // parsing of json data using model class RequestLogin
            RequestLogin requestLogin;
            Gson gson = new Gson();
            // The body is turned back into a string and parsed as RequestLogin; status false means
            // the server refused, and its error message is shown.
            requestLogin = gson.fromJson(data.body().toString(), RequestLogin.class);
            if (requestLogin.getStatus()) {
                // The special user path replaces the normal login when no active subscription is
                // found and stores the user in Firestore first; the password written there is a
                // fixed mask, not the typed one.
                if (userType != null && userType.equals("telekom") && !SpecialUserUtils.INSTANCE.haveActiveSubscription(billingClient)) {
                    // SpecialUser Registration logic execution
                    String name = etName.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    String password = "*******";
                    initiateFirestoreOperation(name, email, password, false, null);
                } else {
                    commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
                    internetServices.isOnline(this, "actionInternetCheck", "actionDone");
                }
            } else {
                commonFunctions.HideProgressDialog();
                Snackbar.make(root, requestLogin.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else if (data.code() == 400 && userType != null && userType.equals("telekom")) {
            // 400 for a special user
            if (data.errorBody() != null) {
                // A 400 with error code 1 means the account already exists for this special user,
                // so the Firestore step still runs; other codes, or an active subscription, show
                // the server message.
                try {
                    // errorBody().string() can be read only once and may throw IOException; that,
                    // or a malformed JSON body, falls back to commonCheckResponse.
                    JSONObject jsonObject = new JSONObject(data.errorBody().string());
                    DefaultPojo defaultPojo = new Gson().fromJson(jsonObject.toString(), DefaultPojo.class);
                    if (defaultPojo.getError().getCode() == 1 && !SpecialUserUtils.INSTANCE.haveActiveSubscription(billingClient)) {
                        // user Existed Internally perform login and create user data in FireBase if the user is absent there
                        String name = etName.getText().toString().trim();
                        String email = etEmail.getText().toString().trim();
                        String password = "*******";
                        initiateFirestoreOperation(name, email, password, false, null);
                    } else {
                        commonFunctions.HideProgressDialog();
                        commonFunctions.customSweetAlertListener(getString(R.string.error), defaultPojo.getError().getMessage(), CommonFunctions.ERROR_TYPE);
                    }
                } catch (JSONException | IOException e) {
                    commonFunctions.HideProgressDialog();
                    commonFunctions.commonCheckResponse(data);
                }
            }
        } else {
            commonFunctions.HideProgressDialog();
            commonFunctions.commonCheckResponse(data);
        }
    }

    /**
     * Handles the social login tagged loginApi. A refused login returns early through
     * handleSocialLoginResponse to show the error; otherwise the first user in data is used. The
     * special user type goes through the Firestore step with apiCall true before finishing, and
     * unlike the register path this has no subscription check.
     */
    private void loginViaEmailResponse(Response data) {
        if (data.code() == 200 && data.body() != null) {
            RequestLogin requestLogin;
            Gson gson = new Gson();
            requestLogin = gson.fromJson(data.body().toString(), RequestLogin.class);
            if (!requestLogin.getStatus()) {
                // A refused login carries no user data, only the error that this shows
                handleSocialLoginResponse(requestLogin);
                return;
            }
            // Relies on data holding at least one entry whenever status is true.
            String name = requestLogin.getData().get(0).getName();
            String email = requestLogin.getData().get(0).getEmail();
            commonFunctions.ShowProgressDialog("Logging In");
            if (userType != null && userType.equals("telekom")) {
                // SpecialUser Registration logic execution
                String password = "*******";
                initiateFirestoreOperation(name, email, password, true, requestLogin);
            } else {
                // Internal user login operation
                handleSocialLoginResponse(requestLogin);
            }
        } else {
            commonFunctions.commonCheckResponse(data);
        }
    }

    /**
     * On success saves the first user entry as JSON in preferences and in GlobalClass, clears the
     * whole activity stack with finishAffinity and opens MainActivity, then logs the
     * account-created events; on refusal shows the server error.
     */
    private void handleSocialLoginResponse(RequestLogin requestLogin) {
        if (requestLogin.getStatus()) {
            // Credentials are saved before fireBaseEventCall, which reads them back from
            // preferences.
            CustomSharedPreference.getInstance(mContext).saveCredentialsDetail(new Gson().toJson(requestLogin.getData().get(0)));
            GlobalClass.getInstance().setLoginCredentials(requestLogin.getData().get(0));
            ((AppCompatActivity) mContext).finishAffinity();
            Intent intent2 = new Intent(mContext, MainActivity.class);
            startActivity(intent2);
            fireBaseEventCall();
        } else {
            Snackbar.make(root, requestLogin.getError().getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Completes the email login after registration: objectResponse is the password passed with the
     * doneApi call, set on the user record before it is saved. A 400 is shown as wrong
     * credentials.
     */
    private void loginViaEmailResponse(Response data, Object objectResponse) {
        if (data.code() == 200 && data.body() != null) {
            // parsing of json data using model class RequestLogin
            RequestLogin requestLogin;
            Gson gson = new Gson();
            requestLogin = gson.fromJson(data.body().toString(), RequestLogin.class);
            if (requestLogin.getStatus()) {
                ResponseLogin loginData = requestLogin.getData().get(0);
                loginData.setPass(objectResponse.toString());
                //storing login credentials in shared preference
                CustomSharedPreference.getInstance(mContext).saveCredentialsDetail(new Gson().toJson(loginData));
                GlobalClass.getInstance().setLoginCredentials(loginData);
                //loading InterestFragment
                ((CommonActivity) mContext).changeFragment(new InterestFragment());
                fireBaseEventCall();
            } else {
                Snackbar.make(root, requestLogin.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else if (data.code() == 400) {
            commonFunctions.customSweetAlertListener(getString(R.string.error), getString(R.string.entered_wrong_credentials), CommonFunctions.NORMAL_TYPE);
        } else {
            commonFunctions.commonCheckResponse(data);
        }
    }

    //privacy policy text mapped with link
    private void showDialog(String title, String url) {
        // Opens the given page in a WebView inside an alert dialog; the client keeps clicked links
        // in the same WebView instead of handing them to an external browser.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        WebView webView = new WebView(mContext);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(webView);
        builder.setNegativeButton(mContext.getResources().getText(R.string.close), (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Reads the saved credentials back and submits the Firebase and Branch account-created events,
     * each on a new single-thread executor, so this work stays off the main thread; nothing is
     * sent if no credentials were saved.
     */
    private void fireBaseEventCall() {
        String loginCredentials = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (loginCredentials != null) {
            ResponseLogin loginCreds = new Gson().fromJson(loginCredentials, ResponseLogin.class);
            //firebase analytics event
            Executors.newSingleThreadExecutor().submit(() ->
                    AppTrackEvents.accountCreatedEvent(mContext, loginCreds.getId().toString(),
                            loginCreds.getEmail(), mFirebaseAnalytics.getFirebaseInstanceId(), mFirebaseAnalytics));
            //branch analytics event
            Executors.newSingleThreadExecutor().submit(() ->
                    BranchTrackEvents.accountCreatedEventBranch(mContext,
                            loginCreds.getId().toString(), loginCreds.getEmail(), mFirebaseAnalytics.getFirebaseInstanceId()));
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    /**
     * Empty until onCreateView loads the stored value; compared against a fixed string to choose
     * the special-user path.
     */
    private String userType = "";
    private TextView tvConsent;
    /**
     * Built in onViewCreated and read by haveActiveSubscription.
     */
    private BillingClient billingClient;

    /**
     * Looks up the email in Firestore through SpecialUserUtils. A document without an email field
     * leads straight to performSpecialLogin. An existing one proceeds only when the stored
     * membershipCode and the local code are both non-empty and differ; the local code is then
     * saved and the record rewritten. The same code shows an already-exists toast, and a failed
     * lookup shows a connection error.
     */
    private void initiateFirestoreOperation(String name, String email, String password, boolean apiCall, RequestLogin requestLogin) {
        // Check if the user already exists in Firestore before storing the special user data
        SpecialUserUtils.INSTANCE.isUserExistedInFirebase(email, task -> {
            if (task.isSuccessful()) {
                // The dialog is hidden before any branch; the later login step shows its own.
                commonFunctions.HideProgressDialog();
                if (task.getResult().getString("email") == null) {
                    performSpecialLogin(name, email, password, apiCall, requestLogin);
                } else {
                    // If the user already exists check if they try to re-login with same activation code
                    String userCode = task.getResult().getString("membershipCode");
                    String code = CustomSharedPreference.getInstance(mContext).getSpecialUserCode();
                    if (userCode != null && !userCode.isEmpty() && code != null && !code.isEmpty()) {
                        // Special User has now changed the code
                        if (!userCode.equals(code)) {
                            CustomSharedPreference.getInstance(mContext).setSpecialUserCode(code);
                            performSpecialLogin(name, email, password, apiCall, requestLogin);
                        } else {
                            // User tries to re-subscribe with same activation code
                            String msg = mContext.getResources().getString(R.string.user_already_exist);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                commonFunctions.HideProgressDialog();
                Snackbar.make(root, getString(R.string.could_not_connect_to_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

}
