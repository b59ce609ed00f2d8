// Stand-in for Firebase Auth: no server; the signed-in user is kept in memory for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** Completed at once: fails for a credential with no known account, else signs that user in. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.accountId == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown or missing ID token"));
        }
        FirebaseUser user = new FirebaseUser(credential.accountId, credential.displayName, credential.email);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
