/*
 * Drives ConnectActivity from a connect request to a running shadowsocks engine and checks what it
 * then starts or shows. Each test first sets ShadowVpnService.setPrepareResult: null means the VPN
 * permission is already granted, and an Intent means it must be asked for. To produce load
 * failures, the api server is stopped, the "cloudvpn.api" system property is pointed at its closed
 * address, and a new ApiServer is started and reassigned to api. Fixed two-second main-looper
 * advances come before checks on finished activities and started intents, because the post-connect
 * work runs after a delay.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import api.ApiServer;
import mobi.melvevo.cloudvpn.ads.RatingPopupActivity;
import mobi.melvevo.cloudvpn.core.ConnectActivity;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.notification.IdleNotification;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.user.UserManager;

/** Connecting (VIP country, permission denied, rating popup) and the shortcut start. */
public class ConnectTest extends AppTest {
    /**
     * Builds a connect request with the same action and extras that the shortcut test expects
     * LoadingActivity to forward; isvip 1 asks for a VIP-only location.
     */
    Intent connectIntent(String countryShort, String countryLong, int isvip) {
        return new Intent(app, ConnectActivity.class)
                .setAction("connect_profile").putExtra("countryShort", countryShort)
                .putExtra("countryLong", countryLong).putExtra("isvip", isvip);
    }

    @Test
    public void connectsThenLaunchesAppAndHomeShowsPin() {
        ShadowVpnService.setPrepareResult(null); // VPN permission already granted
        installApp();
        UserManager user = CoreApp.getInstance().getUserManager();
        // Two earlier connections are recorded so that the one made here is the third, the count
        // at which the rating popup is expected further down.
        user.addConnectedTime();
        user.addConnectedTime();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The connect button becomes enabled only after the location list has loaded, so waiting
        // for it keeps the click from reaching a disabled button.
        idleUntil(() -> home.findViewById(R.id.main_vpn_connect).isEnabled());
        home.findViewById(R.id.main_vpn_connect).performClick();
        // The click only records a start of ConnectActivity; the test then launches that captured
        // intent itself, adding packageName so that app is opened once connected.
        Intent intent = awaitStarted(ConnectActivity.class);

        ConnectActivity connect = launch(intent.putExtra("packageName", PKG));
        idleUntil(() -> Core.INSTANCE.getState() == BaseService.CONNECTED);
        // The profile served for "US" points at loopback port 8388, and the country code is saved
        // as the last connected location.
        assertEquals("127.0.0.1", Core.INSTANCE.getCurrentProfile().getFirst().getHost());
        assertEquals(8388, Core.INSTANCE.getCurrentProfile().getFirst().getRemotePort());
        assertEquals("US", user.getLastConnectedLocation());

        // Advances looper time by two seconds so the delayed post-connect work runs before the
        // activity is expected to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(connect::isFinishing);
        // 3rd connection: the rating popup, then the app by its package name (last started first).
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Intent rating = shadowOf(app).getNextStartedActivity();
        assertEquals(RatingPopupActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("United States", rating.getStringExtra("country"));
        // The connection is counted and handled once: still the 3rd, and the app started once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This waits half a second of wall-clock time rather than looper time, so an answer to a
        // repeated ping arriving off the main thread would land before the counts are checked.
        long settled = System.currentTimeMillis() + 500; // time for a second ping's answer
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(user.shouldShowRatePopup());
        // Null here means neither the app nor the popup was queued a second time.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The home activity from the start of the test still reflects the connection: the
        // disconnect button and map pin are visible, and the location line shows the long country
        // name.
        View pin = home.findViewById(R.id.main_detail_map_country_position);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_vpn_disconnect).getVisibility());
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals("United States",
                ((TextView) home.findViewById(R.id.main_detail_location)).getText().toString());
    }

    @Test
    public void freeUserAskingForVipCountryGoesToPayment() {
        // A free user asking for a VIP location (isvip 1) is sent to PaymentActivity, and the
        // connect screen finishes instead of connecting.
        ConnectActivity connect = launch(connectIntent("UK", "United Kingdom", 1));
        awaitStarted(PaymentActivity.class);
        assertTrue(connect.isFinishing());
    }

    @Test
    public void permissionDeniedOffersTryAgain() {
        // A non-null prepare intent makes the permission prompt necessary, so connecting has to go
        // through a request for result.
        ShadowVpnService.setPrepareResult(new Intent());
        ConnectActivity connect = launch(connectIntent("US", "United States", 0));
        ShadowActivity shadow = shadowOf(connect);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The one-cell array lets the lambda hand back the captured request, because a lambda may
        // only capture effectively final locals.
        idleUntil(() -> (asked[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(ConnectActivity.REQUEST_CONNECT, asked[0].requestCode);
        assertEquals(BaseService.IDLE, Core.INSTANCE.getState());

        // Cancelling the prompt brings up the permission-denied dialog, whose positive button
        // retries.
        shadow.receiveResult(asked[0].intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(connect.getString(R.string.vpn_permission_denied),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Try again asks once more; the engine starts only when the permission is given.
        idleUntil(() -> (asked[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(BaseService.IDLE, Core.INSTANCE.getState());
        shadow.receiveResult(asked[0].intent, Activity.RESULT_OK, null);
        idleUntil(() -> Core.INSTANCE.getState() == BaseService.CONNECTED);
    }

    @Test
    public void failedProfileOffersTryAgainAndAnOpenConnectionIsNotTaken() {
        // Permission is granted, so only fetching the profile can fail in this test.
        ShadowVpnService.setPrepareResult(null);
        // An answer with no profile (a location the API lacks), then no answer at all.
        ConnectActivity unknown = launch(connectIntent("XX", "Nowhere", 0));
        // awaitDialog receives the previously seen dialog (null at first), so the second wait
        // below returns the new failure dialog and not noProfile again.
        AlertDialog noProfile = awaitDialog(null);
        assertEquals(unknown.getString(R.string.connect_profile_failed),
                ((TextView) noProfile.findViewById(android.R.id.message)).getText().toString());
        // The negative button gives up, and the activity finishes without connecting.
        noProfile.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(unknown::isFinishing);

        String address = api.baseUrl();
        // With the server stopped and "cloudvpn.api" pointing at its old address, the next request
        // gets no answer at all, which is a different failure from an answer without a profile.
        api.stop();
        System.setProperty("cloudvpn.api", address);
        ConnectActivity connect = launch(connectIntent("US", "United States", 0));
        AlertDialog down = awaitDialog(noProfile);
        assertEquals(BaseService.IDLE, Core.INSTANCE.getState());
        // A fresh server is started and stored back in api before try again is pressed, so the
        // retry reaches a live API and connects.
        api = ApiServer.start();
        down.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> Core.INSTANCE.getState() == BaseService.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(connect::isFinishing);

        // Opened again while connected, with no connect request, it takes the connection for none of its own.
        ConnectActivity again = launch(new Intent(app, ConnectActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time, the screen opened with a bare intent is still not
        // finishing, so it did not treat the engine's existing connection as its own.
        assertFalse(again.isFinishing());
    }

    @Test
    public void shortcutStartConnectsAndCancelsTheIdleReminder() {
        // With the tutorial disabled, LoadingActivity moves straight on to the connect screen.
        CoreApp.getInstance().getUserManager().disableShowTutorial();
        // direct 1 marks a shortcut start; LoadingActivity must pass the country, package name and
        // VIP flag on to ConnectActivity unchanged and then finish.
        Intent shortcut = new Intent(app, LoadingActivity.class).putExtra("direct", 1)
                .putExtra("countryShort", "DE").putExtra("countryLong", "Germany")
                .putExtra("packageName", PKG).putExtra("isvip", 0);
        LoadingActivity loading = launch(shortcut);
        Intent connect = awaitStarted(ConnectActivity.class);
        assertEquals("connect_profile", connect.getAction());
        assertEquals("DE", connect.getStringExtra("countryShort"));
        assertEquals("Germany", connect.getStringExtra("countryLong"));
        assertEquals(PKG, connect.getStringExtra("packageName"));
        assertTrue(loading.isFinishing());

        // With home closed, the connection itself cancels the reminder the last disconnect armed.
        String action = HomeTest.ACTION;
        // Running IdleNotification with the stopconnect action arms exactly one alarm, as a
        // disconnect would.
        Robolectric.buildService(IdleNotification.class, new Intent(app, IdleNotification.class)
                .setAction(action + "stopconnect")).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowVpnService.setPrepareResult(null);
        // The captured connect intent is launched directly, because HomeActivity is never opened
        // in this test.
        launch(connect);
        idleUntil(() -> Core.INSTANCE.getState() == BaseService.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the state callback's delay
        // Once connected, the next queued service start carries the startconnect action; running
        // it by hand is what clears the alarm.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action + "startconnect", started.getAction());
        Robolectric.buildService(IdleNotification.class, started).create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
