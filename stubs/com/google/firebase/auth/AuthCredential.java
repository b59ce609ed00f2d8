// Stand-in for a Firebase sign-in credential: carries the Google account's ID token, id, email
// and name so the FirebaseAuth stand-in can make the user locally.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accountId;
    final String email;
    final String displayName;

    AuthCredential(String idToken, String accountId, String email, String displayName) {
        this.idToken = idToken;
        this.accountId = accountId;
        this.email = email;
        this.displayName = displayName;
    }

    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }
}
