package mobi.melvevo.cloudvpn.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import api.ApiServer;
import mobi.melvevo.cloudvpn.AppTest;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.util.IabHelper;
import mobi.melvevo.cloudvpn.util.Purchase;
import mobi.melvevo.cloudvpn.util.TimerUtil;

/** What holds the loading screen before it leaves: billing, user data, update alerts, the interstitial. */
public class LoadingGatesTest extends AppTest {

    /**
     * Runs before every test, so the tutorial flag is already off when any LoadingActivity is
     * built and the tests can expect HomeActivity as the next screen.
     */
    @Before
    public void skipTutorial() {
        CoreApp.getInstance().getUserManager().disableShowTutorial();
    }

    /**
     * The cast assumes the id names a TextView inside the dialog; a missing view or another view
     * type fails the test with an exception.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The which argument is one of the DialogInterface.BUTTON_* constants.
     */
    private static String button(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    @Test
    public void ownedPurchaseIsConsumedBeforeUserDataIsAsked() {
        // The owned one-month consumable is registered before the activity exists, so billing
        // setup during the loading start finds it.
        IabHelper.addOwnedPurchaseForTest(new Purchase("inapp",
                "{\"orderId\":\"GPA.1\",\"productId\":\"mobi.melvevo.cloudvpn.consume_1_month\"}", ""));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        awaitStarted(HomeActivity.class);
        // The server grants 30 days for a consume_1_month order, so after consumption and the
        // user-data request the user is VIP with 30 days left, and loading finishes once
        // HomeActivity starts.
        assertTrue(loading.isFinishing());
        assertTrue(loading.userManager.isVip());
        assertEquals(30, TimerUtil.daysLeft(loading.userManager));
    }

    @Test
    public void updateAlertsHoldTheStart() {
        // Versions below 100 now get error 2 from userData, the dismissable update alert; the test
        // relies on the app's version code being below 100.
        api.updateBelowVersion = 100;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog update = awaitDialog(null);
        assertTrue(text(update, android.R.id.message).contains("Please update"));
        assertEquals("Update", button(update, DialogInterface.BUTTON_POSITIVE));
        // User data is already valid while the alert shows, so only the alert holds the start, as
        // the null next activity confirms.
        assertTrue(loading.userManager.isUserDataValid());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Dismissing with the negative button lets the start continue to HomeActivity.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitStarted(HomeActivity.class);

        // With both thresholds at 100, userData checks the forced threshold first and answers
        // error 3 with no user detail at all.
        api.forceUpdateBelowVersion = 100;
        LoadingActivity forced = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The earlier alert is passed so that it is not taken for the new one.
        AlertDialog exit = awaitDialog(update);
        assertEquals("Exit", button(exit, DialogInterface.BUTTON_NEGATIVE));
        // Exit must finish the activity without starting any other.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(forced::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedUserDataUnderAnUpdateAlertStillOffersTryAgain() {
        api.updateBelowVersion = 100;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog update = awaitDialog(null);
        // A network error for the user-data request is fed straight into the activity's failure
        // path while the update alert is still shown, bringing up a second dialog above it.
        loading.requestFail("fetch_user_data", new VolleyError());
        AlertDialog again = awaitDialog(update);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The retry dialog is found as one still showing that is neither of the first two; if
        // several match, the last one in the shown list wins.
        AlertDialog retry = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown != update && shown != again) retry = (AlertDialog) shown;
        }
        assertEquals("Server : internet connection error", text(retry, android.R.id.message));
        // Try again repeats the request against the running server; the dialog that follows is
        // dismissed with its negative button, after which the start reaches HomeActivity.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void apiDownAlertTriesAgain() {
        // stop() clears the cloudvpn.api property, so the dead address is put back by hand; the
        // app then calls a port where nothing listens and gets a connection error.
        String address = api.baseUrl();
        api.stop();
        System.setProperty("cloudvpn.api", address);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        AlertDialog alert = awaitDialog(null);
        assertEquals("Server : internet connection error", text(alert, android.R.id.message));
        assertEquals("Exit", button(alert, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Check for update", button(alert, DialogInterface.BUTTON_NEUTRAL));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh server binds its own port and sets cloudvpn.api to it, so the positive button's
        // retry reaches a live API.
        api = ApiServer.start();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void loadingAdHoldsTheStartUntilItsTimeout() {
        // Only create() runs here, so the interstitial field can be swapped before the activity
        // starts.
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).create();
        LoadingActivity loading = controller.get();
        // The ad stand-in reports no fill at once; this one stays loading.
        InterstitialAd noFill = ReflectionHelpers.getField(loading, "loadingInterstitialAd");
        // Clearing the original ad's listener keeps its no-fill report from releasing the start.
        noFill.setAdListener(null);
        // The replacement always claims to be loading, so only the timeout can release the start.
        ReflectionHelpers.setField(loading, "loadingInterstitialAd", new InterstitialAd(loading) {
            @Override
            public boolean isLoading() {
                return true;
            }
        });
        controller.start().resume().visible();
        // Valid user data alone must not move on while the ad is still loading.
        idleUntil(() -> loading.userManager.isUserDataValid());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advancing the main looper's clock by ten seconds runs the delayed timeout; the test thus
        // requires the ad timeout to be ten seconds or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitStarted(HomeActivity.class);
    }
}
