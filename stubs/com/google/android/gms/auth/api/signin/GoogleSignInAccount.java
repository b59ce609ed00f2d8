// Stand-in for a signed-in Google account: built from the sign-in result Intent's extras; also
// remembers the last account per ID token so the Firebase stand-in can turn a token back into
// the account.
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> BY_ID_TOKEN = new HashMap<>();

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        synchronized (BY_ID_TOKEN) {
            BY_ID_TOKEN.put(idToken, this);
        }
    }

    /** Stand-in helper: the last account created with this ID token, or null. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        synchronized (BY_ID_TOKEN) {
            return BY_ID_TOKEN.get(idToken);
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
