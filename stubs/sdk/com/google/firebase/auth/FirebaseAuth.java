/**
 * Stand-in for Firebase Authentication: anonymous sign-in always succeeds locally with a new
 * random user id, which then is the current user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // Each call makes a new user; Firebase returns the anonymous user already signed in.
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), true);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
