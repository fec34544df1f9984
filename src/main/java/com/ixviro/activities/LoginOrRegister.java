/*
 * Shows the login and register buttons and, on either tap, opens CommonActivity with an
 * intentAction extra that names the fragment to show.
 */
package com.ixviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviro.R;

/**
 * Entry from the welcome screen to login and registration.
 */
public class LoginOrRegister extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);
        findViewById(R.id.bLogin).setOnClickListener(this);
        findViewById(R.id.bRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, CommonActivity.class);
        // Only the two buttons are wired to this listener, so any view other than bLogin selects
        // registerFragment.
        intent.putExtra("intentAction", v.getId() == R.id.bLogin ? "loginFragment" : "registerFragment");
        startActivity(intent);
    }
}
