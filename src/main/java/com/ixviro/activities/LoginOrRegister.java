package com.ixviro.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry from the welcome screen to login and registration.
 */
public class LoginOrRegister extends AppCompatActivity {
}
