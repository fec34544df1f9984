/** Stand-in for a Facebook sign-in result: the account that signed in. */
package com.facebook.login;

import com.facebook.Profile;

public class LoginResult {

    private final Profile profile;

    LoginResult(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
