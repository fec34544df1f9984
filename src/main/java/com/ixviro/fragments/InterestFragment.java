/*
 * Fetches a list of categories from the server, shows them as a wrapping row of selectable items,
 * and posts the ids the user picks before opening MainActivity. Every network call first passes
 * through InternetServices.isOnline, which reports back through response() with fromWhere
 * "actionInternetCheck" and the requested tag ("categoryApi" or "choicesApi") as its response
 * object. That tag then goes to ApiServiceInterface.get and comes back as the tag of onResponse or
 * onError. The category list is shared with CategoryAdapter, and the id list values is updated
 * from adapter taps through clickCat.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.customAdapters.CategoryAdapter;
import com.ixviro.customAdapters.OnClickLiseners;
import com.ixviro.requestAPI.RequestCategory;
import com.ixviro.requestAPI.RequestLogin;
import com.ixviro.responseAPI.ResponseCategory;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class InterestFragment extends Fragment implements View.OnClickListener, CallbackLogin, CallBackResponse, ApiResponse, OnClickLiseners.OnClickCat {

    private RelativeLayout root;
    private RecyclerView recyclerView;
    /**
     * The adapter gets this list by reference, so it is filled in place and then
     * notifyDataSetChanged is called. It is never reassigned.
     */
    private final List<ResponseCategory> listCategoriesOriginal = new ArrayList<>();
    CategoryAdapter catAdapter;
    ProgressBar progressBar;
    TextView skip;
    Button doneChoice;
    /**
     * Holds the ids of the chosen categories in the order they were chosen. onViewCreated creates
     * it anew, and choicesApi sends it whole under "category_id".
     */
    ArrayList<Integer> values;

    /**
     * Set in onAttach. Both navigation paths cast it to AppCompatActivity, so the host activity
     * must be one.
     */
    private Context mContext;

    private CommonFunctions commonFunctions;
    private InternetServices internetServices;

    public InterestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.register_interest, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.pbHomeFragment);
        root = view.findViewById(R.id.root);

        recyclerView=view.findViewById(R.id.recList);

        doneChoice = view.findViewById(R.id.done_choice);
        skip = view.findViewById(R.id.skip);


        // Places category items in rows starting at the left edge instead of in a single vertical
        // list.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);


        recyclerView.setLayoutManager(layoutManager);

        // Passing this fragment as the OnClickCat listener is what routes item taps back to
        // clickCat.
        catAdapter = new CategoryAdapter(recyclerView, listCategoriesOriginal, mContext,InterestFragment.this,"interest");
        recyclerView.setAdapter(catAdapter);

        // A new view starts with no selections, even if earlier choices were made in a previous
        // view of this fragment.
        values = new ArrayList<>();

        doneChoice.setOnClickListener(this);
        skip.setOnClickListener(this);

        // The spinner stays visible until onResponse hides it, which it does for every tag.
        progressBar.setVisibility(View.VISIBLE);
        // Starts the category fetch. The "categoryApi" tag is echoed back to response(), which
        // then makes the actual request.
        internetServices.isOnline(InterestFragment.this, "actionInternetCheck", "categoryApi");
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
        // Done sends the choices after a connectivity check. Skip finishes this activity and the
        // ones below it in the task, then opens MainActivity, so back cannot return here and
        // nothing is posted.
        if (v.getId() == R.id.done_choice) {
            internetServices.isOnline(InterestFragment.this, "actionInternetCheck", "choicesApi");
        }else if (v.getId() == R.id.skip) {
            ((AppCompatActivity) mContext).finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class));
        }

    }

    /**
     * Only "actionInternetCheck" is handled. The response object carries the tag given to isOnline
     * when status is true, and a failure reason when it is false.
     */
    @Override
    public void response(boolean status, Object response, String fromWhere) {
        commonFunctions.hideKeyboard();
        switch (fromWhere) {
            case "actionInternetCheck":
                if (status) {
                    if("categoryApi".equals(response.toString())){
                        // The data argument is null because the category response needs nothing
                        // carried through to onResponse.
                        new ApiServiceInterface().get(this, ApiGlobalAccess.getApiInterface().getCategory(), "categoryApi", null);
                    }
                    else if("choicesApi".equals(response.toString())) {
                        progressBar.setVisibility(View.VISIBLE);
                        ApiServiceInterface apiServiceInterface = new ApiServiceInterface();
                        Map<String, Object> data = new HashMap<>();
                        String userAuthKey = "";
                        // The bearer token comes from the login kept in GlobalClass. When none is
                        // stored, userAuthKey keeps its initial value.
                        ResponseLogin responseLogin = GlobalClass.getInstance().getLoginCredentials();
                        if (responseLogin != null) {
                            userAuthKey = responseLogin.getAuth_key();
                        }
                        // The whole id list goes under one key. It is posted even if nothing is
                        // selected.
                        data.put("category_id", values);
                        apiServiceInterface.get(this, ApiGlobalAccess.getApiInterface().setChoices("Bearer " + userAuthKey, data), "choicesApi", null);
                    }
                } else {
                    commonFunctions.HideProgressDialog();
                    // Any failure reason other than "connectionNotAvailable" is reported as a weak
                    // connection.
                    String internetMessage = response.toString().equals("connectionNotAvailable") ? getString(R.string.please_enable_your_internet) : getString(R.string.found_weak_internt);
                    commonFunctions.customSweetAlertListener(getString(R.string.internet), internetMessage, CommonFunctions.WARNING_TYPE);
                }
                break;
        }
    }

    @Override
    public void onResponse(retrofit2.Response response, String tag, Object data) {
        progressBar.setVisibility(View.GONE);
        if (tag.equals("categoryApi")) {
            if (response.code() == 200 && response.body() != null) {
                // The body is turned back into text with toString and parsed by Gson, so its
                // string form must be the JSON of a RequestCategory.
                RequestCategory requestCat = new Gson().fromJson(response.body().toString(), RequestCategory.class);
                if (requestCat.getStatus()) {
                    // New items are appended to whatever the list already holds. An empty data
                    // array leaves the adapter as it is.
                    if (!requestCat.getData().isEmpty()) {
                        listCategoriesOriginal.addAll(requestCat.getData());
                        catAdapter.notifyDataSetChanged();
                    }
                } else {
                    Snackbar.make(root, requestCat.getError().getMessage(), Snackbar.LENGTH_LONG).show();
                }
            } else {
                // Handles a non-200 code or a missing body.
                commonFunctions.commonCheckResponse(response);
            }
        }else if (tag.equals("choicesApi")) {
            // Only a successful post navigates away. Any other outcome only clears the progress
            // dialog below.
            if (response.isSuccessful()) {
                ((AppCompatActivity) mContext).finishAffinity();
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }

        commonFunctions.HideProgressDialog();
    }

    /**
     * The failing tag is appended to the message. For example, a message "timeout" on the category
     * call shows "timeout categoryApi".
     */
    @Override
    public void onError(Throwable t, String tag) {
        commonFunctions.HideProgressDialog();
        if (t!=null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            Snackbar.make(root, t.getMessage()+" "+tag, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(root, getString(R.string.could_not_connect_to_server)+" "+tag, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty. It exists only to satisfy CallbackLogin.
     */
    @Override
    public void responseLogin(boolean status, Object emailPhone, Object password, String fromWhere) {

    }

    /**
     * A 200 response with a true status stores its first login entry, with the password added,
     * both in shared preferences as JSON and in GlobalClass, then restarts into MainActivity. A
     * 400 response shows the wrong-credentials alert.
     */
    private void loginViaEmailResponse(retrofit2.Response response, Object password) {
        if (response.code() == 200 && response.body() != null) {
            RequestLogin requestLogin = new Gson().fromJson(response.body().toString(), RequestLogin.class);
            if (requestLogin.getStatus()) {
                ResponseLogin loginData = requestLogin.getData().get(0);
                loginData.setPass(password.toString());
                CustomSharedPreference.getInstance(mContext).saveCredentialsDetail(new Gson().toJson(loginData));
                GlobalClass.getInstance().setLoginCredentials(loginData);
                ((AppCompatActivity) mContext).finishAffinity();
                startActivity(new Intent(mContext, MainActivity.class));
            } else {
                Snackbar.make(root, requestLogin.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else if (response.code() == 400) {
            commonFunctions.customSweetAlertListener(getString(R.string.error), getString(R.string.entered_wrong_credentials), CommonFunctions.NORMAL_TYPE);
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * Reads the item's selection flag as it stands when the adapter calls back. A set flag appends
     * the id, and a cleared flag removes it only if it is present. previousSelectedPos is not
     * used.
     */
    @Override
    public void clickCat(int selectedPos, int previousSelectedPos) {
        if(listCategoriesOriginal.get(selectedPos).isSelectedPosition()){
            values.add(listCategoriesOriginal.get(selectedPos).getId());

        }else if(values.contains(listCategoriesOriginal.get(selectedPos).getId())){
            values.remove(listCategoriesOriginal.get(selectedPos).getId());
        }
    }

    /**
     * Left empty. Only category taps matter on this screen.
     */
    @Override
    public void clickBanner(int selectedPos, int previousSelectedPos) {

    }
}
