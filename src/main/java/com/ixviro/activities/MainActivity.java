package com.ixviro.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen of a logged-in user.
 */
public class MainActivity extends AppCompatActivity {
}
