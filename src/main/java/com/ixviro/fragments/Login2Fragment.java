/*
 * Second page of the login pager, which asks only for a password. A non-empty trimmed password
 * goes to the CallbackLogin with an empty email and the tag "loginButton2", and the host supplies
 * the email typed on the first page.
 */
package com.ixviro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallbackLogin;
import com.ixviro.utils.CommonFunctions;

public class Login2Fragment extends Fragment implements View.OnClickListener {

    private CallbackLogin mCallback;
    public Login2Fragment() {
        // Required empty public constructor
    }

    /**
     * LoginCommonFragment uses this constructor when it builds the pager. A callback passed here
     * is not kept when the system recreates the fragment, which is why onAttach falls back to the
     * parent fragment.
     */
    public Login2Fragment(CallbackLogin mCallback) {
        this.mCallback=mCallback;
    }

    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPassword = view.findViewById(R.id.etPassword);
        view.findViewById(R.id.bLogin).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated by the system through the empty constructor: the hosting LoginCommonFragment is the callback
        if (mCallback == null) mCallback = (CallbackLogin) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        if (CommonFunctions.isInValidClick())
            return;

        if (v.getId() == R.id.bLogin) {
            loginValidate();
        }
    }

    /**
     * Trimming means a password made only of spaces counts as empty and shows the field error. The
     * empty email string is expected, since the host reads the email itself.
     */
    private void loginValidate() {
        String password = etPassword.getText().toString().trim();
        CommonFunctions commonFunctions = new CommonFunctions(getContext());

        if (password.isEmpty()) {
            etPassword.setError(commonFunctions.errorMessage(R.string.please_enter_password));
        } else {
            mCallback.responseLogin(true, "", password, "loginButton2");
        }
    }
}
