/*
 * Runs the start-up screen. It shows either a tutorial or a loading view, waits for billing setup
 * and the user-data request to settle while an interstitial ad loads, and then opens the next
 * screen. onCreate reads the route code and notification extras, starts the ad request with a 10
 * second timeout, and calls setupPayment. Billing and sign-in callbacks all funnel into
 * handleAuthenToRequestUser, which requests user data only once every precondition holds. The
 * fetch result, ad events, the timeout and dialog buttons all funnel into directToActivity, which
 * navigates only when nothing is still pending; shared flags such as isShowLoadingScreen,
 * isAdShowing and isAdTimeOut keep these paths in step.
 */
package mobi.melvevo.cloudvpn.loading;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.BaseActivity;
import mobi.melvevo.cloudvpn.core.ConnectActivity;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;
import mobi.melvevo.cloudvpn.debug.AppTracker;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.notification.NotificationActivity;
import mobi.melvevo.cloudvpn.payment.OnPaymentListener;
import mobi.melvevo.cloudvpn.payment.PaymentManager;
import mobi.melvevo.cloudvpn.util.Constants;
import mobi.melvevo.cloudvpn.util.IabBroadcastReceiver.IabBroadcastListener;
import mobi.melvevo.cloudvpn.util.Purchase;

public class LoadingActivity extends BaseActivity implements IabBroadcastListener, OnPaymentListener {

    /**
     * Becomes true the first time showLoading swaps in the loading view and is never reset.
     * handleAuthenToRequestUser sends nothing while it is false, so billing callbacks that arrive
     * while the tutorial is on screen trigger no fetch.
     */
    private boolean isShowLoadingScreen = false;

    private InterstitialAd loadingInterstitialAd;
    /**
     * True from the moment show() is called until onAdClosed. While it is true, directToActivity
     * neither shows the ad again nor navigates.
     */
    boolean isAdShowing = false;
    /**
     * Set only by timeoutAdsRunnable. Once it is true, a non-VIP user no longer waits for an ad
     * that is still loading.
     */
    private boolean isAdTimeOut = false;

    /**
     * Built from the notification extras of the launching or a later intent. When it is non-null
     * and direct is 0, navigation stores it and opens NotificationActivity instead of
     * HomeActivity.
     */
    NotificationDetail notificationDetail = null;
    PaymentManager mPaymentManager;
    /**
     * Route code from the launch intent's "direct" extra, 0 when absent. 1 opens ConnectActivity,
     * 2 opens HomeActivity, 3 opens HomeActivity with auto_connect, and any other value takes the
     * default branch. Only 0 lets the interstitial be shown.
     */
    int direct;
    Handler handler = new Handler();

    /**
     * Runs 10 seconds after initInterstitialAd posts it, so directToActivity stops waiting on a
     * slow ad request. If other work is still pending at that point, a later callback performs the
     * navigation.
     */
    final Runnable timeoutAdsRunnable = () -> {
        isAdTimeOut = true;
        directToActivity();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);

        // Created before everything else because directToActivity and handleAuthenToRequestUser
        // read its state from any of the callbacks started below.
        mPaymentManager = new PaymentManager(this, this, this);

        setContentView(R.layout.acm_layout_loading);

        Intent intent = getIntent();
        // Read before any step that can lead to directToActivity, since that method branches on
        // it.
        direct = intent.getIntExtra("direct", 0);
        handleDataFromNotification(intent);

        initAppConfig();

        // The ad object must exist before the loading and payment steps start, because
        // directToActivity dereferences loadingInterstitialAd.
        initInterstitialAd();
        requestNewInterstitialAd();

        setupLoadingData();
        mPaymentManager.setupPayment();
    }

    private void handleDataFromNotification(Intent intent) {
        // An intent without a non-empty id returns here and leaves notificationDetail untouched,
        // so a later intent that lacks an id keeps the earlier notification.
        if (intent.getStringExtra("id") == null
                || intent.getStringExtra("id").equals("")) {
            return;
        }
        notificationDetail = new NotificationDetail();
        // A non-numeric id or type throws, is logged, and leaves notificationDetail non-null with
        // only the fields set before the failure. For example, id "abc" fails at the first setter,
        // so every field stays unset.
        try {
            notificationDetail.setId(Integer.parseInt(intent.getStringExtra("id")));
            notificationDetail.setUuid(intent.getStringExtra("uuid"));
            notificationDetail.setTitle(intent.getStringExtra("title"));
            notificationDetail.setMessage(intent.getStringExtra("message"));
            notificationDetail.setIcon(intent.getStringExtra("icon"));
            notificationDetail.setAppname(intent.getStringExtra("appname"));
            notificationDetail.setCode(intent.getStringExtra("code"));
            // A missing type defaults to 0. A type that is present but not numeric throws into the
            // catch below.
            if (intent.getStringExtra("type") == null) {
                notificationDetail.setType(0);
            } else {
                notificationDetail.setType(Integer.parseInt(intent.getStringExtra("type")));
            }
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
    }

    private void initAppConfig() {
    }

    private void initInterstitialAd() {
        loadingInterstitialAd = new InterstitialAd(this);
        loadingInterstitialAd.setAdUnitId(getString(R.string.admob_main_interstitial));

        // The timeout is cancelled on load, on failure and when the screen is destroyed. onAdClosed
        // can only follow a load, so the timeout is already gone by then.
        handler.postDelayed(timeoutAdsRunnable, 10000);

        loadingInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DebugLog.d("onAdLoaded");
                handler.removeCallbacks(timeoutAdsRunnable);
                // With the ad loaded, directToActivity shows it to a non-VIP user on route 0, or
                // navigates directly for the other cases, provided the user data is ready.
                directToActivity();
            }

            @Override
            public void onAdClosed() {
                DebugLog.d("onAdClosed");
                // The flag is cleared first so that the following directToActivity call reaches
                // the navigation branch instead of doing nothing.
                isAdShowing = false;
                directToActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DebugLog.d("onAdFailedToLoad : " + errorCode);
                handler.removeCallbacks(timeoutAdsRunnable);
                // A failed request is no longer loading, so directToActivity stops waiting on it
                // and navigates without an ad if its other conditions hold.
                directToActivity();
            }
        });
    }

    private void requestNewInterstitialAd() {
        AdRequest adRequestFull = new AdRequest.Builder()
                .build();
        loadingInterstitialAd.loadAd(adRequestFull);
    }

    public void setupLoadingData() {
        DebugLog.d("setupLoadingData");
        // On first run, TutorialFragment is shown and its buttons later call showLoading and then
        // onStartUser or signInGoogle. Otherwise the loading view appears and the user start
        // begins immediately.
        if (userManager.needToShowTutorial()) {
            DebugLog.d("needToShowTutorial");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new TutorialFragment())
                    .commit();
        } else {
            showLoading();
            onStartUser();
        }
    }

    @Override
    public void onPaymentSetupCompleted() {
        DebugLog.d("onPaymentSetupCompleted");
    }

    @Override
    public void onPaymentSetupFailed(String message) {
        DebugLog.d("onPaymentSetupFailed : " + message);
        handleAuthenToRequestUser();
    }

    @Override
    public void onPaymentSuccess(Purchase purchase) {
        DebugLog.d("onPaymentSuccess : " + purchase.getSku());
        handleAuthenToRequestUser();
    }

    /**
     * These payment callbacks all retry handleAuthenToRequestUser. The retry that runs after the
     * last precondition clears is the one that sends the request.
     */
    @Override
    public void onPaymentQueryCompleted() {
        DebugLog.d("onPaymentQueryCompleted");
        handleAuthenToRequestUser();
    }

    @Override
    public void onPaymentConsumeSuccess(Purchase purchase) {
        DebugLog.d("onPaymentConsumeSuccess : " + purchase.getSku());
        handleAuthenToRequestUser();
    }

    @Override
    public void onPaymentMessage(String message) {
        DebugLog.d(" onPaymentMessage : " + message);
    }

    @Override
    public void googleSignInCompleted(String idToken) {
        DebugLog.d("googleSignInCompleted");
        // The loading view is shown before the request attempt because handleAuthenToRequestUser
        // requires isShowLoadingScreen.
        showLoading();
        handleAuthenToRequestUser();
    }

    @Override
    public void onFetchUserDataCompleted() {
        DebugLog.d("onFetchDataCompleted");
        // When a sale item exists, the promo code that handleAuthenToRequestUser sent with the
        // request is cleared once the fetch succeeds.
        if (mPaymentManager.containSaleItem()) {
            userManager.setCurrentPromoCode(null);
        }
        AppTracker.trackerStatus(this, "LoadingSuccess");
        // Error 2 succeeds with an update alert, which holds the start until its cancel.
        if (hasAlertUpdateApp) alertForceAppUpdate();
        directToActivity();
    }

    @Override
    public void onAuthenticationFail(String msg) {
        DebugLog.d("onAuthenticationFail : " + msg);
    }

    @Override
    public void onFetchUserDataFailed(String msg) {
        DebugLog.d(msg);
        AppTracker.trackerStatus(this, "LoadingFail");
        // The update dialog takes precedence: it opens over the retry dialog, which shows once the
        // update dialog is cancelled.
        alert(msg);
        if (hasAlertUpdateApp) {
            alertForceAppUpdate();
        }
    }

    @Override
    public void onUserDataCleared() {
        DebugLog.d("onClearAuthenicationUser");
        handleAuthenToRequestUser();
    }

    private void handleAuthenToRequestUser() {
        DebugLog.d("handleAuthenToRequestUser\n" +
                "isPaymentSetupCompleted : " + mPaymentManager.isPaymentSetupCompleted() +
                "\nisAnyPaymentInQuery : " + mPaymentManager.isAnyPaymentInQuery() +
                "\nisUserAuthenticating : " + isUserAuthenticating +
                "\nisFetchingUserData : " + isFetchingUserData +
                "\nisShowLoadingScreen : " + isShowLoadingScreen
        );
        // All five conditions must hold: billing set up with no query outstanding, no sign-in or
        // fetch in flight, and the loading view on screen. If any one fails, the call does
        // nothing, so callers can invoke it freely.
        if (mPaymentManager.isPaymentSetupCompleted()
                && !mPaymentManager.isAnyPaymentInQuery()
                && !isUserAuthenticating
                && !isFetchingUserData
                && isShowLoadingScreen) {
            DebugLog.d("handleAuthenToRequestUser : PASS!");
            String promoCode = null;
            // The promo code is sent only when the payment manager reports a sale item; otherwise
            // null is passed.
            if (mPaymentManager.containSaleItem()) {
                promoCode = userManager.getCurrentPromoCode();
            }
            requestUserData(userManager.getUserIdToken(), mPaymentManager.getPurchasesJsonData(), promoCode);
        }
    }

    public void showLoading() {
        // Only the first call acts: it calls disableShowTutorial, replaces the content with
        // LoadingFragment and sets the flag. commitAllowingStateLoss lets the swap go through even
        // if it runs after the activity state has been saved.
        if (!isShowLoadingScreen) {
            userManager.disableShowTutorial();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new LoadingFragment())
                    .commitAllowingStateLoss();
            isShowLoadingScreen = true;
        }
    }

    public void directToActivity() {
        DebugLog.d("Dirrect to activity" +
                "\nisUserAuthenticating : " + isUserAuthenticating +
                "\nisFetchingUserData : " + isFetchingUserData +
                "\nisPaymentSetupCompleted : " + mPaymentManager.isPaymentSetupCompleted() +
                "\nisAnyPaymentInQuery : " + mPaymentManager.isAnyPaymentInQuery() +
                "\nisUserDataValid : " + userManager.isUserDataValid() +
                "\nisAdLoading : " + loadingInterstitialAd.isLoading() +
                "\nisAdTimeOut : " + isAdTimeOut +
                "\nisAdShowing : " + isAdShowing +
                "\nisVip : " + userManager.isVip()
        );
        // Ad events, the timeout, the fetch result and the update dialog all call this method.
        // Once one of them has navigated and finished the activity, later calls stop here.
        if (isFinishing()) {
            DebugLog.d("activity was finished!");
            return;
        }
        if (isUserAuthenticating || isFetchingUserData) {
            return;
        }
        if (mPaymentManager.isAnyPaymentInQuery() || !mPaymentManager.isPaymentSetupCompleted()) {
            return;
        }
        if (!userManager.isUserDataValid()) {
            return;
        }
        if (hasAlertUpdateApp) {
            return;
        }
        // Each early return above and here waits for a later callback to call again. This check
        // applies whatever direct is. For example, a non-VIP user whose data is ready while the ad
        // is still loading at 4 seconds returns here, then proceeds when onAdLoaded,
        // onAdFailedToLoad or the 10 second timeout fires.
        if (!userManager.isVip() && loadingInterstitialAd.isLoading() && !isAdTimeOut) {
            return;
        }
        // Only route 0 shows the ad. Navigation then waits until onAdClosed clears isAdShowing and
        // calls back.
        if (!userManager.isVip() && loadingInterstitialAd.isLoaded() && !isAdShowing && direct == 0) {
            isAdShowing = true;
            loadingInterstitialAd.show();
        } else if (!isAdShowing) {
            switch (direct) {
                case 1:
                    // Forwards the connect parameters from the launch intent to ConnectActivity;
                    // isvip defaults to 0 when absent.
                    DebugLog.d("loading_direct_connect : " + getIntent().getIntExtra("isvip", 0));
                    AppTracker.trackerStatus(this, "DirectToConnect : " + getIntent().getStringExtra("packageName"));
                    Intent connectIntent = new Intent(this, ConnectActivity.class);
                    connectIntent.setAction("connect_profile");
                    connectIntent.putExtra("countryShort", getIntent().getStringExtra("countryShort"));
                    connectIntent.putExtra("countryLong", getIntent().getStringExtra("countryLong"));
                    connectIntent.putExtra("isvip", getIntent().getIntExtra("isvip", 0));
                    connectIntent.putExtra("packageName", getIntent().getStringExtra("packageName"));
                    startActivity(connectIntent);
                    break;
                case 2:
                    DebugLog.d("loading_direct_payment");
                    AppTracker.trackerStatus(this, "DirectToPayment");
                    startActivity(new Intent(this, HomeActivity.class));
                    break;
                case 3:
                    DebugLog.d("loading_direct_main_auto_connect");
                    startActivity(new Intent(this, HomeActivity.class).putExtra("auto_connect", true));
                    break;
                default:
                    if (notificationDetail != null) {
                        DebugLog.d("loading_direct_notification_center");
                        userManager.addNotification(notificationDetail);
                        startActivity(new Intent(this, NotificationActivity.class));
                    } else {
                        DebugLog.d("loading_direct_main");
                        AppTracker.trackerStatus(this, "DirectToMain");
                        startActivity(new Intent(this, HomeActivity.class));
                    }
                    break;
            }
            // Detaching the listener stops a later ad event from calling back into this activity
            // after it has navigated.
            loadingInterstitialAd.setAdListener(null);
            finish();
        }
    }

    @Override
    public void receivedBroadcast() {
        DebugLog.d("Received broadcast notification. Querying inventory.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mPaymentManager.onActivityResult(requestCode, resultCode, data)) {
            // Reached only when the payment manager returns false, meaning it did not take the
            // result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.d("onNewIntent");
        // Only the notification extras are read again. direct keeps its launch value, and nothing
        // here triggers navigation.
        handleDataFromNotification(intent);
    }

    @Override
    public void onDestroy() {
        DebugLog.d("onDestroy");
        super.onDestroy();
        // Removing the pending timeout stops it from running directToActivity after the activity
        // is destroyed.
        handler.removeCallbacks(timeoutAdsRunnable);
        mPaymentManager.destroyPayment();
    }

    /**
     * Non-cancelable, so the user must choose; update opens the store and shows it again. When
     * stateEmergencyUpdateApp is 3 the negative button exits. Otherwise it clears hasAlertUpdateApp
     * and resumes navigation.
     */
    void alertForceAppUpdate() {
        // Any exception while building or showing the dialog is logged rather than rethrown.
        try {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                builder.setMessage(messageUpdateApp);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_update_app, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + urlUpdateApp)));
                    // Back from the store without updating, the user must choose again.
                    alertForceAppUpdate();
                });
                if (stateEmergencyUpdateApp == 3) {
                    builder.setNegativeButton(R.string.button_exit_app, (dialog, which) -> {
                        hasAlertUpdateApp = false;
                        finish();
                    });
                } else {
                    builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                        hasAlertUpdateApp = false;
                        directToActivity();
                    });
                }
                builder.show();
            }
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
    }

    /**
     * Shows a non-cancelable error dialog. Try again re-enters handleAuthenToRequestUser, exit
     * finishes the activity, and check update opens the store page for the package name returned
     * by Constants.getPackageName.
     */
    void alert(String msg) {
        try {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_try_again,
                        (dialog, which) -> {
                    handleAuthenToRequestUser();
                });
                builder.setNegativeButton(R.string.button_exit_app,
                        (dialog, which) -> {
                    finish();
                });
                builder.setNeutralButton(R.string.button_check_update, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + Constants.getPackageName(this))));
                });
                builder.show();
            }
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
    }
}
