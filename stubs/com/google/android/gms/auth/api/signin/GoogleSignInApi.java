// Stand-in for the Google sign-in API: reads the account from the result Intent's extras
// "account_id", "account_email", "account_name", "account_id_token"; no account service.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final int SIGN_IN_FAILED = 12500;
    static final int SIGN_IN_CANCELLED = 12501;

    /** Never null: a missing Intent or a missing "account_id" gives a failed result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        String id = data.getStringExtra("account_id");
        if (id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "No account in the sign-in result"));
        }
        String idToken = data.getStringExtra("account_id_token");
        if (idToken == null) {
            idToken = "google-idtoken-" + id;
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra("account_email"), data.getStringExtra("account_name"), idToken);
        return new GoogleSignInResult(account, new Status(0));
    }
}
