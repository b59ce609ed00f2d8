// Stand-in for Firebase's Google provider: turns an ID token back into the Google account that
// the sign-in stand-in created for it (no server check).
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** An unknown token gives a credential without account, which signInWithCredential rejects. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = idToken == null ? null : GoogleSignInAccount.forIdToken(idToken);
        if (account == null) {
            return new AuthCredential(idToken, null, null, null);
        }
        return new AuthCredential(idToken, account.getId(), account.getEmail(), account.getDisplayName());
    }
}
