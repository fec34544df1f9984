/*
 * Picks one of two welcome screens from the stored user type and the allowance check, then wires
 * that screen's controls. A "telekom" user inside the allowance period gets the activation code
 * screen. There, Enter or the further button calls validateCode, which checks the format;
 * performSignup then signs in anonymously and validateCodeWithFirebase looks the code up in
 * Firestore. If the code is active, moveToRegisterPage stores it and opens the register screen.
 * Everyone else gets the default screen, whose button opens LoginOrRegister; a telekom user whose
 * allowance has ended is first switched to "articly" with the stored code cleared.
 */
package com.ixviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviro.R;
import com.ixviro.customClasses.CodeEditText;
import com.ixviro.speciallogin.SpecialUserUtils;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.Commons;
import com.ixviro.utils.CustomSharedPreference;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.regex.Pattern;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; performSignup uses it for the anonymous sign-in that comes before every
     * code lookup.
     */
    private FirebaseAuth mAuth;
    private CommonFunctions commonFunctions;
    /**
     * Assigned only when the activation code layout is inflated; validateCode is reachable only
     * from views in that layout, so the default screen never reads it while it is null.
     */
    private CodeEditText codeEditText;
    /**
     * Also assigned only in the activation code branch, the only screen that can reach
     * validateCodeWithFirebase.
     */
    FirebaseFirestore firebaseFirestore;


    @Override
    protected void onStart() {
        super.onStart();
        if (mAuth != null) {
            mAuth.getCurrentUser();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        commonFunctions = new CommonFunctions(this);

        // Read once per creation, so a changed type takes effect only when the activity is created
        // again.
        String userType = CustomSharedPreference.getInstance(WelcomeActivity.this).getUserType();
        // Telekom user within the allowance period, show the activation code screen
        if (userType != null && userType.equals("telekom") && Boolean.TRUE.equals(Commons.isInAllowancePeriod(Commons.getCurrentDate()))) {

            firebaseFirestore = FirebaseFirestore.getInstance();
            setContentView(R.layout.activity_welcome_special);

            codeEditText = findViewById(R.id.etUserCode);
            findViewById(R.id.buttonFurther).setOnClickListener(this);
            // Enter validates the same way as the further button. Only ACTION_DOWN is handled, so
            // one key press, which also sends ACTION_UP, validates once.
            codeEditText.setOnKeyListener((view, i, keyEvent) -> {

                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    if (codeEditText.getText() != null) {
                        commonFunctions.hideKeyboard();
                        validateCode(codeEditText.getText().toString().trim());
                    }
                }

                // Returning false leaves the key event unconsumed, so the field's own handling
                // still runs.
                return false;
            });


        } else {

            // Only an explicit FALSE resets a telekom user, so a null result from the allowance
            // check leaves the stored type and code alone.
            if ("telekom".equals(userType) && Boolean.FALSE.equals(Commons.isInAllowancePeriod(Commons.getCurrentDate()))){
                commonFunctions.customSweetAlertListener(getResources().getString(R.string.error), getResources().getString(R.string.allowance_expire_message), 1);
                // With "articly" stored, the next creation goes straight to the default screen and
                // does not show the expiry alert again.
                CustomSharedPreference.getInstance(WelcomeActivity.this).setUserType("articly");
                CustomSharedPreference.getInstance(WelcomeActivity.this).setSpecialUserCode("");
            }

            // Otherwise show the default screen
            setContentView(R.layout.activity_welcome);
            findViewById(R.id.bRegister).setOnClickListener(this);

        }

        // Runs on both screens; the empty callback means its outcome does not change which screen
        // is shown.
        SpecialUserUtils.INSTANCE.doAnonymousLogin(task -> {
        });
    }


    @Override
    public void onClick(View v) {
        // bRegister exists only in the default layout and buttonFurther only in the activation
        // code layout, so only one branch can match on a given screen.
        if (v.getId() == R.id.bRegister) {
            Intent intent = new Intent(WelcomeActivity.this, LoginOrRegister.class);
            startActivity(intent);
        } else if (v.getId() == R.id.buttonFurther) {
            if (codeEditText.getText() != null) {

                commonFunctions.hideKeyboard();
                validateCode(codeEditText.getText().toString().trim());
            }
        }
    }


    // Checks the code: 0 = empty, 1 = too short, 2 = contains special characters, 3 = valid
    private int checkCode(String code) {

        int checkCodeFlag = 0;

        // Empty code
        if (code.isEmpty()) {
            checkCodeFlag = 0;

        } else {

            // Length is tested before characters, so "ab!" gives 1 rather than 2. "abc12!" gives 2
            // because find() matches the "!", and "abc123" gives 3. No upper length limit is
            // applied.
            if (code.length() < 6) {
                // Too short
                checkCodeFlag = 1;

            } else if (Pattern.compile("[^A-Za-z0-9]+").matcher(code).find()) {
                // Contains non-alphanumeric characters
                checkCodeFlag = 2;

            } else {
                // Valid code
                checkCodeFlag = 3;
            }
        }

        return checkCodeFlag;
    }

    // Method for checking validate the code with proper condition
    private void validateCode(String code) {
        if (code != null) {

            // Short codes and special characters are flagged on the field itself, while an empty
            // code gets a toast; only result 3 goes on to sign-in.
            switch (checkCode(code)) {
                case 0:
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.empty_code_field), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    String errorLength = getResources().getString(R.string.length_not_match);
                    codeEditText.setError(errorLength);
                    break;

                case 2:
                    String spChar = getResources().getString(R.string.special_characters);
                    codeEditText.setError(spChar);
                    break;


                case 3:
                    performSignup(code);
                    break;

            }
        }
    }

    // Signs in anonymously to Firebase before validating the code
    private void performSignup(String code) {
        // Passing the activity scopes the listener to it, so the result is dropped if the activity
        // stops first. A failed sign-in still calls validateCodeWithFirebase, but with an empty
        // code, which ends in the generic error toast instead of a lookup.
        mAuth.signInAnonymously().addOnCompleteListener(WelcomeActivity.this, signUpTask -> {
            if (signUpTask.isSuccessful()) {
                validateCodeWithFirebase(code);
            } else {
                validateCodeWithFirebase("");
            }
        });
    }

    // Looks up the code as a document in Firestore and checks whether it is still active
    private void validateCodeWithFirebase(String code) {
        // The bar is shown before either branch and hidden in every outcome: inside the listener
        // after a lookup, or at once for an empty code.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        if (!code.isEmpty()) {

            // The trimmed code is used directly as the document id, so only an exact match finds a
            // document.
            firebaseFirestore.collection("telekom_activation_codes")
                    .document(code)
                    .get()
                    .addOnCompleteListener(task -> {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        if (task.isSuccessful()) {

                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {

                                // A missing isActive field reads as null and, like false, is
                                // reported as already used.
                                Boolean isActive = document.getBoolean("isActive");

                                if (Boolean.TRUE.equals(isActive)) {
                                    // Code is valid and active
                                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.code_validation_success), Toast.LENGTH_SHORT).show();
                                    moveToRegisterPage(code);

                                } else {
                                    // Code is not active
                                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.code_already_used), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // Code is not valid
                                Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.code_validation_failure), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed read reports the same message as an unknown code.
                            Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.code_validation_failure), Toast.LENGTH_SHORT).show();
                        }
                    });


        } else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.something_went), Toast.LENGTH_SHORT).show();

        }
    }

    private void moveToRegisterPage(String code) {
        // The code is saved to preferences before the register screen opens; finish removes this
        // activity so Back does not return to code entry.
        CustomSharedPreference.getInstance(WelcomeActivity.this).setSpecialUserCode(code);
        Intent intent = new Intent(WelcomeActivity.this, CommonActivity.class);
        intent.putExtra("intentAction", "registerFragment");
        startActivity(intent);
        finish();
    }
}
