/*
 * Base for activities that sign the user in with a Google account, turn that account into a
 * Firebase session, and then fetch the user's account data from the server. signInGoogle opens the
 * Google sign-in screen. onActivityResult passes the account to firebaseAuthWithGoogle, and its
 * outcome goes to handleUserInfo. handleUserInfo gets a fresh ID token, stores it in the shared
 * UserManager and calls googleSignInCompleted. requestUserData then posts to the server, and the
 * request callbacks parse the reply, record update-prompt state and end in
 * onFetchUserDataCompleted or onFetchUserDataFailed. onCreate must run first, because it builds
 * the sign-in client and the Firebase handle that every other step uses.
 */
package mobi.melvevo.cloudvpn.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.database.user.UserData;
import mobi.melvevo.cloudvpn.database.user.UserDetail;
import mobi.melvevo.cloudvpn.database.user.UserObject;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.request.Links;
import mobi.melvevo.cloudvpn.request.RequestLink;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.request.RequestStringPost;
import mobi.melvevo.cloudvpn.user.UserManager;

public abstract class BaseActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, OnUserConnectionListener, RequestListener {

    /**
     * Request code that onActivityResult uses to recognise the result of the Google sign-in
     * screen.
     */
    private final static int RC_SIGN_IN_GOOGLE = 6591;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Shared instance from CoreApp, so every activity and the drawer read the same login state.
     */
    public UserManager userManager;

    /**
     * Set when a sign-in starts and cleared once a token is stored or the login state is cleared;
     * while it is true, signInGoogle returns early, so repeated taps do not open a second sign-in
     * screen.
     */
    protected boolean isUserAuthenticating = false;
    protected boolean isFetchingUserData = false;

    /**
     * The next four fields are overwritten by checkUpdateApp on every parsed user-data reply; this
     * flag becomes true only for error codes 2 and 3.
     */
    protected boolean hasAlertUpdateApp = false;
    protected int stateEmergencyUpdateApp = 0;

    protected String messageUpdateApp = null;
    protected String urlUpdateApp = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for an ID token issued for the web client id so firebaseAuthWithGoogle can exchange
        // it for a Firebase credential, and asks for the email as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        userManager = CoreApp.getInstance().getUserManager();
    }

    public void signInGoogle() {
        if (isUserAuthenticating) return;
        DebugLog.d(" App Login! ");
        isUserAuthenticating = true;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE);
    }

    /**
     * Signs out of Firebase and the Google client. Only after the Google sign-out completes are
     * the stored user and token cleared; handleUserInfo(null) then runs the logout path, which
     * resets isUserAuthenticating and calls onUserDataCleared.
     */
    public void signOutGoogle() {
        mAuth.signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                userManager.setAuthenticatedData(null, null);
                handleUserInfo(null, "Google sign-out success!");
            }
        });
        // Firebase sign out
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            DebugLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds an encrypted POST to the user-data link with the messaging token, the previous login
     * keys (an empty string when null), the purchase JSON if given and the promo code only when it
     * is non-empty. The reply arrives in requestSuccess or requestFail under the fetch_user_data
     * tag, with a 30000 ms (30 s) timeout.
     */
    protected void requestUserData(@Nullable String oldLoginKeys, @Nullable String purchaseData, @Nullable String promoCode) {
        DebugLog.d("start fetching User Data");
        RequestLink link = new RequestLink(Links.getLinkUserData());
        link.put("notifykeys", FirebaseInstanceId.getInstance().getToken());
        if (purchaseData != null) {
            link.put("jsonpurchasedata", purchaseData);
        }
        link.put("loginkeys", (oldLoginKeys == null) ? "" : oldLoginKeys);
        if (promoCode != null && !promoCode.isEmpty()) {
            link.put("promocode", promoCode);
        }
        link.buildEncrypt();
        RequestStringPost request = RequestStringPost.newRequest(link, false, TAG_FETCHIN_USERDATA_REQUEST, this);
        request.timeout(30000);
        request.request();
    }

    private static final String TAG_FETCHIN_USERDATA_REQUEST = "fetch_user_data";

    @Override
    public void requestStart(String tag) {
        // Data is marked invalid for the whole time the request is in flight, so only passUserData
        // can make it valid again.
        isFetchingUserData = true;
        userManager.setUserDataValid(false);
    }

    @Override
    public void requestSuccess(String tag, String body) {
        isFetchingUserData = false;
        DebugLog.d("User Data Login Success :\n" + body);
        UserObject userObject = null;
        try {
            Gson gson = new Gson();
            userObject = gson.fromJson(body, UserObject.class);
        } catch (Exception e) {
            DebugLog.e("Error : " + Log.getStackTraceString(e));
        }
        // Reached when parsing threw, or when Gson returned null for an empty body.
        if (userObject == null) {
            failUserData("Server : user data error");
            return;
        }
        // Runs before the switch, so the update fields are set whatever the error code turns out
        // to be.
        checkUpdateApp(userObject);
        // Codes 0 and 2 are accepted and codes 1 and 3 are rejected; 2 and 3 also raise the update
        // alert. Any other code only ends the fetch: no callback fires, and the data stays invalid
        // from requestStart.
        switch (userObject.getError()) {
            case 0:
            case 2:
                passUserData(userObject);
                break;
            case 1:
            case 3:
                failUserData(userObject.getMessage());
                break;
            default:
                break;
        }
    }

    private void failUserData(String message) {
        userManager.setUserDataValid(false);
        onFetchUserDataFailed(message);
    }

    /**
     * Takes the first detail of the first data entry. An empty or null list throws here and is
     * reported as a client-side error with the data marked invalid.
     */
    private void passUserData(UserObject userObject) {
        try {
            userManager.setUserDataValid(true);
            UserData userData = userObject.getData().get(0);
            UserDetail userDetail = userData.getData().get(0);
            actionLoginAndFetchDataSuccess(userDetail);
        } catch (Exception e) {
            DebugLog.e(e);
            userManager.setUserDataValid(false);
            onFetchUserDataFailed("Client : user data error");
        }
    }

    private void checkUpdateApp(UserObject userObject) {
        stateEmergencyUpdateApp = userObject.getError();
        hasAlertUpdateApp = stateEmergencyUpdateApp == 2 || stateEmergencyUpdateApp == 3;
        urlUpdateApp = userObject.getUrlUpdate();
        messageUpdateApp = userObject.getMessage();
    }

    @Override
    public void requestFail(String tag, VolleyError error) {
        isFetchingUserData = false;
        userManager.setUserDataValid(false);
        DebugLog.e("Error : " + Log.getStackTraceString(error));
        onFetchUserDataFailed("Server : internet connection error");
    }

    /**
     * With a user, it forces a token refresh through getIdToken(true). On success it stores the
     * user and token and calls googleSignInCompleted; on failure it reports the error and signs
     * out, which later returns here with null. With no user, it clears the login state through
     * actionLogoutSuccess.
     */
    final void handleUserInfo(FirebaseUser user, @Nullable final String message) {
        DebugLog.d((message == null) ? "NULL " : message);
        if (user != null) {
            user.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    isUserAuthenticating = false;
                    userManager.setAuthenticatedData(user, idToken);
                    googleSignInCompleted(idToken);
                } else {
                    onAuthenticationFail("Error get ID Token");
                    signOutGoogle();
                }
            });
        } else {
            actionLogoutSuccess();
        }
    }

    private void actionLoginAndFetchDataSuccess(final UserDetail userDetail) {
        DebugLog.d("login success!");
        isUserAuthenticating = false;
        userManager.onFetchDataCompleted(userDetail);
        this.onFetchUserDataCompleted();
    }

    private void actionLogoutSuccess() {
        DebugLog.d("logout success!");
        isUserAuthenticating = false;
        userManager.onClearAuthenicationUser();
        this.onUserDataCleared();
    }

    /**
     * Checks for an existing Firebase session. When there is none, the call goes straight to the
     * logout path, which resets isUserAuthenticating again.
     */
    public void onStartUser() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        DebugLog.d("currentUser : " + (currentUser != null));
        isUserAuthenticating = true;
        handleUserInfo(currentUser, "onStart");
    }

    /**
     * Treated like a failed sign-in: the failure is reported and a sign-out clears any partial
     * login state.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        DebugLog.d("onConnectionFailed");
        onAuthenticationFail("on Connection Google Sign-In Failed");
        signOutGoogle();
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On a null or unsuccessful result, the failure is reported and the logout path runs,
            // so the in-progress flag is reset and the UI shows the signed-out state.
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                onAuthenticationFail("Google : Sign-In failed");
                handleUserInfo(null, (result != null)
                        ? "Google : Sign-In failed (" + result.getStatus().getStatusMessage() + ")"
                        : "Google : Sign-In failed ");
                // Signed out, show unauthenticated UI.
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        DebugLog.d("firebaseAuthWithGoogle:" + acct.getId());
        // The Google ID token becomes a Firebase credential; the access-token argument is passed
        // as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                handleUserInfo(mAuth.getCurrentUser(), "signInWithCredential:success");
            } else {
                onAuthenticationFail("Google : firebase auth failed");
                handleUserInfo(null, "signInWithCredential:failure\n" + task.getException());
            }
        });
    }

}
