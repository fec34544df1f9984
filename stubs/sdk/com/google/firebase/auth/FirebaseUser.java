/** Stand-in for a Firebase Authentication user: its id and whether it signed in anonymously. */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
