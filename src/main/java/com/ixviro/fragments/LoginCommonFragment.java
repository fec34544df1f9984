/*
 * Hosts the two-page login ViewPager (email and password, then password only) and acts as the
 * CallbackLogin both pages report to. Submitted values are kept in email and pass, a connectivity
 * check runs, and the "loginApi" request is sent from response(). onResponse passes the result to
 * loginViaEmailResponse, which either completes the login directly or, for one stored user type
 * without an active subscription, first checks a Firestore user record. A completed login is saved
 * to shared preferences and GlobalClass, and the task is restarted into MainActivity. Both the
 * back button and fabBack step from page 1 to page 0 and otherwise finish the activity.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.customAdapters.ViewPagerAdapter;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Response;

public class LoginCommonFragment extends Fragment implements View.OnClickListener, CallbackLogin, CallBackResponse, ApiResponse, PurchasesUpdatedListener {


    private RelativeLayout root;
    private ViewPager vPager;

    private Context mContext;

    private CommonFunctions commonFunctions;
    private InternetServices internetServices;
    /**
     * Hold the values last submitted by either page. response() reads them when the connectivity
     * check returns.
     */
    private String email="";
    private String pass="";

    private FirebaseFirestore firebaseFirestore;
    /**
     * Built in onViewCreated with this fragment as its purchase listener. It is passed to the
     * subscription check during login.
     */
    private BillingClient billingClient;

    public LoginCommonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_common, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vPager = view.findViewById(R.id.vPager);
        root = view.findViewById(R.id.root);
        initializePager();

        firebaseFirestore = FirebaseFirestore.getInstance();

        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        view.findViewById(R.id.fabBack).setOnClickListener(this);
    }

    /**
     * Both pages get this fragment as their callback. Their order fixes the indexes used by the
     * back handling: 0 for the email page and 1 for the password page.
     */
    private void initializePager() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        LoginFragment loginFragment = new LoginFragment(LoginCommonFragment.this);
        viewPagerAdapter.addFragments(loginFragment, "Login");
        Login2Fragment login2Fragment = new Login2Fragment(LoginCommonFragment.this);
        viewPagerAdapter.addFragments(login2Fragment, "Login2");
        vPager.setAdapter(viewPagerAdapter);
        vPager.setCurrentItem(0);
        ((AppCompatActivity) mContext).getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (vPager.getCurrentItem()==1)
                    vPager.setCurrentItem(0);
                else
                    ((AppCompatActivity) mContext).finish();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        commonFunctions = new CommonFunctions(mContext);
        internetServices = new InternetServices(mContext);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fabBack) {

            if (vPager.getCurrentItem()==1)
                vPager.setCurrentItem(0);
            else
                ((AppCompatActivity) mContext).finish();
        }

    }

    @Override
    public void response(boolean status, Object response, String fromWhere) {
        commonFunctions.hideKeyboard();
        switch (fromWhere) {
            case "actionInternetCheck":
                if (status) {
                    if ("loginApi".equals(response.toString())) {
                        // The request is sent only when both the email and the password are
                        // non-empty.
                        if (!email.isEmpty() && !pass.isEmpty()) {
                            // pass is given as the call's data object, and it comes back to
                            // onResponse as its third argument.
                            new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getLogin(email,pass), "loginApi", pass);
                        }
                    }
                } else {
                    commonFunctions.HideProgressDialog();
                    // Any failure reason other than "connectionNotAvailable" is shown as a weak
                    // connection.
                    String internetMessage = response.toString().equals("connectionNotAvailable") ? getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt);
                    commonFunctions.customSweetAlertListener(getString(R.string.internet), internetMessage, CommonFunctions.WARNING_TYPE);
                }
                break;
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object password) {
        if (tag.equals("loginApi")) {
            loginViaEmailResponse(response, password);
        }
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable t, String tag) {
        commonFunctions.HideProgressDialog();
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            // The Snackbar is attached to the activity content view and is skipped when the
            // fragment has no activity.
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), t.getMessage()+" "+tag, Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.could_not_connect_to_server) + " " + tag, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void loginViaEmailResponse(Response response, Object password) {
        if (response.code() == 200 && response.body() != null) {
            RequestLogin requestLogin = new Gson().fromJson(response.body().toString(), RequestLogin.class);
            // The Firestore path is taken only when all three hold: the login succeeded, the
            // stored user type matches that value, and the billing check finds no active
            // subscription. Any other case, including a false status, goes to handleLoginResponse,
            // which shows the server error when the status is false.
            if(requestLogin.getStatus() && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom") && !SpecialUserUtils.INSTANCE.haveActiveSubscription(billingClient)){
                // Name and email come from the first entry of the response data. This local email
                // hides the field of the same name.
                String name=((ResponseLogin)(requestLogin.getData().get(0))).getName();
                String email=(((ResponseLogin)requestLogin.getData().get(0)).getEmail());
                commonFunctions.ShowProgressDialog("Wait...");
                // The check runs asynchronously. If the task does not succeed, nothing else
                // happens in this callback.
                SpecialUserUtils.INSTANCE.isUserExistedInFirebase(email,task->{
                    if (task.isSuccessful()) {
                        if((task.getResult().getString("email")!=null)){
                            String firebaseCode=task.getResult().getString("membershipCode");
                            String code=CustomSharedPreference.getInstance(mContext).getSpecialUserCode();
                            // For an existing record, the login completes only when both the
                            // remote membership code and the locally stored code are non-empty.
                            if(firebaseCode!=null && !firebaseCode.isEmpty() && code!=null && !code.isEmpty()){
                                CustomSharedPreference.getInstance(mContext).setSpecialUserCode(code);
                                handleLoginResponse(requestLogin, password);
                                SpecialUserUtils.INSTANCE.markCodeInactive(mContext);
                            }
                        }else{
                            // A fixed masked string is stored in Firestore in place of the real
                            // password.
                            String pwd="*******";
                            performLoginWithFirestore(name,email,pwd,requestLogin,password);
                        }
                    }
                });
            }else{
                handleLoginResponse(requestLogin,password);
            }
        }else if (response.code() == 400) {
            // A 400 response is treated as wrong credentials.
            commonFunctions.customSweetAlertListener(getString(R.string.error), getString(R.string.entered_wrong_credentials), 0);
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * Writes the user record to the "telekom_users" collection with the email as the document id,
     * so set replaces any document already there. On success it shows a toast, marks the code
     * inactive and completes the login. On failure it only shows a toast with the exception.
     */
    private void performLoginWithFirestore(String name, String email,String pwd, RequestLogin requestLogin,Object password) {
        CollectionReference userRef = firebaseFirestore.collection("telekom_users");
        String startDate=Commons.getCurrentDate();
        String endDate=Commons.getDateAfter();
        String membershipCode= CustomSharedPreference.getInstance(mContext).getSpecialUserCode();
        SpecialUser specialUser = new SpecialUser(email,name,pwd,startDate,endDate,membershipCode);

        userRef.document(email)
                .set(specialUser)
                .addOnSuccessListener(aVoid -> {
                    String message = mContext.getResources().getString(R.string.user_data_saved);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    SpecialUserUtils.INSTANCE.markCodeInactive(mContext);
                    handleLoginResponse(requestLogin,password);
                })
                .addOnFailureListener(e -> {
                    String message = mContext.getResources().getString(R.string.user_data_fail_to_save);
                    Toast.makeText(mContext, (message + "\n" + e), Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * On a true status, the first data entry gets the password carried through the API call. It is
     * stored as JSON in shared preferences and in GlobalClass, and then the task is cleared and
     * MainActivity opened.
     */
    private void handleLoginResponse(RequestLogin requestLogin, Object password){
        if (requestLogin.getStatus()) {
            ResponseLogin loginData = (ResponseLogin) requestLogin.getData().get(0);
            loginData.setPass(password.toString());
            CustomSharedPreference.getInstance(mContext).saveCredentialsDetail(new Gson().toJson(loginData));
            GlobalClass.getInstance().setLoginCredentials(loginData);
            ((AppCompatActivity) mContext).finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class));
        } else {
            Snackbar.make(root, requestLogin.getError().getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }
    @Override
    public void responseLogin(boolean status, Object emailPhone, Object password, String fromWhere) {
        commonFunctions.hideKeyboard();

        // "loginButton1" carries both the email and the password, while "loginButton2" carries
        // only the password.
        if ("loginButton1".equals(fromWhere)) {
            email = emailPhone.toString();
            pass = password.toString();
            commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
            internetServices.isOnline(this,"actionInternetCheck", "loginApi");
        } else if ("loginButton2".equals(fromWhere)) {
            // The second page asks only for the password; the email is the one typed on the first page
            email = ((EditText) root.findViewById(R.id.etEmail)).getText().toString().trim();
            pass = password.toString();
            // An empty email sends the user back to page 0 without sending a request.
            if (email.isEmpty()) {
                vPager.setCurrentItem(0);
            } else {
                commonFunctions.ShowProgressDialog(getString(R.string.logging_in));
                internetServices.isOnline(this,"actionInternetCheck", "loginApi");
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult p0, @Nullable List<Purchase> p1) {

    }

}
