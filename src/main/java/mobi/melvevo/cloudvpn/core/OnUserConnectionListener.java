/*
 * Callbacks for user-data clearing, sign-in completion with a token, user-data fetch results and
 * authentication failures.
 */
package mobi.melvevo.cloudvpn.core;

public interface OnUserConnectionListener {

    void onUserDataCleared();

    void googleSignInCompleted(String token);

    void onFetchUserDataCompleted();

    void onFetchUserDataFailed(String message);

    void onAuthenticationFail(String message);

}
