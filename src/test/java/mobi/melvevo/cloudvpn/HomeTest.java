/*
 * Covers HomeActivity and what reaches it: loading and choosing locations, the disconnect dialog,
 * the idle reminder armed after a disconnect, settings that act at start-up, and the free versus
 * VIP layout. Most tests build a fresh home with home() and wait with awaitList until the connect
 * button is enabled, which shows the locations have loaded. Service starts are never run by the
 * system here: the test pulls the queued intent from the application record and feeds it to
 * Robolectric.buildService by hand, so the order of those steps matters.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import api.ApiServer;

import mobi.melvevo.cloudvpn.core.ConnectActivity;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.notification.IdleNotification;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.setting.SettingsActivity;
import mobi.melvevo.cloudvpn.util.IabHelper;
import mobi.melvevo.cloudvpn.util.Purchase;

/** The home screen and what reaches it. */
public class HomeTest extends AppTest {
    /**
     * IdleNotification actions are this prefix plus "stopconnect", "startconnect" or
     * "protectnotification"; ConnectTest reuses it.
     */
    static final String ACTION = "vn.app.vpnpro.notification.action.";

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void awaitList(HomeActivity home) {
        idleUntil(() -> home.findViewById(R.id.main_vpn_connect).isEnabled());
    }

    /**
     * Returns the drawable resource id the flag image was created from, so flags can be compared
     * as R.drawable ids.
     */
    private static int flagOf(HomeActivity home) {
        ImageView flag = home.findViewById(R.id.main_vpn_contry_flag);
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void failedLoadRetriesOnTapAndPreselectsLastConnectedCountry() {
        // Germany is preset as the last connected location, so a successful load is expected to
        // preselect it.
        CoreApp.getInstance().getUserManager().setLastConnectedLocation("DE", "Germany");
        // With the server closed, loading fails: the server line shows the load-failure text and
        // connect stays disabled.
        String closed = api.baseUrl();
        api.stop();
        System.setProperty("cloudvpn.api", closed);
        HomeActivity home = home();
        String failed = home.getString(R.string.my_main_activity_config_loadfail);
        idleUntil(() -> text(home, R.id.main_vpn_server_detail).equals(failed));
        assertFalse(home.findViewById(R.id.main_vpn_connect).isEnabled());

        // A new server is started, and tapping the failed server line retries the load.
        api = ApiServer.start();
        home.findViewById(R.id.main_vpn_server_detail).performClick();
        awaitList(home);
        assertEquals("Server: Germany", text(home, R.id.main_vpn_server_detail));
        assertEquals(R.drawable.acm_flag_de, flagOf(home));
        // Loaded, the server line opens the location picker again.
        home.findViewById(R.id.main_vpn_server_detail).performClick();
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // After a successful load, the picker lists 7 locations.
        assertEquals(7, picker.getCount());
    }

    @Test
    public void changeLocationMarksVipAndSendsFreeUserToPayment() {
        HomeActivity home = home();
        awaitList(home);
        home.findViewById(R.id.main_detail_change_location).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // getView with a null convertView builds a fresh row; row 1 is labelled as a VIP location.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.item_server_text);
        assertEquals("United Kingdom (VIP)", row.getText().toString());
        // Position 2 is a free location, so it is selected at once and updates the server line and
        // flag.
        list.performItemClick(null, 2, 0);
        assertEquals("Server: Germany", text(home, R.id.main_vpn_server_detail));
        assertEquals(R.drawable.acm_flag_de, flagOf(home));

        // Idling lets the first dialog finish closing before the picker is opened again.
        shadowOf(home.getMainLooper()).idle();
        home.findViewById(R.id.main_detail_change_location).performClick();
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A free user picking the VIP row is sent to payment, and the server line then reads
        // United States, neither Germany nor the VIP location.
        list.performItemClick(null, 1, 0);
        awaitStarted(PaymentActivity.class);
        assertEquals("Server: United States", text(home, R.id.main_vpn_server_detail));
    }

    @Test
    public void disconnectDialogCancelKeepsAndAcceptStopsTheEngine() {
        HomeActivity home = home();
        awaitList(home);
        // The engine is started directly with a new empty profile, bypassing ConnectActivity; home
        // reacts through its state listener.
        Core.INSTANCE.switchProfile(ProfileManager.INSTANCE.createProfile(new Profile()).getId());
        Core.INSTANCE.startService();
        idleUntil(() -> text(home, R.id.main_detail_location).equals("United States"));
        View dialog = home.findViewById(R.id.dialog_disconnect_vpn);

        // The disconnect dialog is a view inside the layout, not a window; cancel hides it and
        // leaves the engine CONNECTED.
        home.findViewById(R.id.main_vpn_disconnect).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        home.findViewById(R.id.disconnect_cancel).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(BaseService.CONNECTED, Core.INSTANCE.getState());

        // Accepting stops the engine, brings back the connect button and resets the location text.
        home.findViewById(R.id.main_vpn_disconnect).performClick();
        home.findViewById(R.id.disconnect_accept).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(BaseService.STOPPED, Core.INSTANCE.getState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_vpn_connect).getVisibility());
        assertEquals(home.getString(R.string.main_detail_localtion_not_detected),
                text(home, R.id.main_detail_location));
    }

    @Test
    public void idleReminderAfterDisconnectAndProtectAutoConnects() {
        HomeActivity home = home();
        awaitList(home);
        // After the engine stops, home queues a stopconnect start of IdleNotification; running it
        // arms a repeating alarm with a one-day interval.
        Core.INSTANCE.stopService();
        shadowOf(home.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + "stopconnect", stop.getAction());
        Robolectric.buildService(IdleNotification.class, stop).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm's PendingIntent holds the reminder intent, which is run below twice with
        // different settings.
        Intent show = shadowOf(alarm.operation).getSavedIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // commit writes synchronously, so the service started next reads the new notification_idle
        // value; with false, no notification is posted.
        CoreApp.getInstance().getPreferences().edit().putBoolean("notification_idle", false).commit();
        Robolectric.buildService(IdleNotification.class, show).create().startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification(3365));
        CoreApp.getInstance().getPreferences().edit().putBoolean("notification_idle", true).commit();
        Robolectric.buildService(IdleNotification.class, show).create().startCommand(0, 1);
        Notification n = shadowOf(nm).getNotification(3365);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The RemoteViews are inflated to read the text, which is formatted with the value 2.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.notification_idle_description, 2),
                ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

        // The protectnotification action cancels the alarm and starts LoadingActivity with direct
        // 3, which opens home with auto_connect set, which in turn starts ConnectActivity for US.
        Robolectric.buildService(IdleNotification.class,
                new Intent(app, IdleNotification.class).setAction(ACTION + "protectnotification"))
                .create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent loading = awaitStarted(LoadingActivity.class);
        assertEquals(3, loading.getIntExtra("direct", 0));
        CoreApp.getInstance().getUserManager().disableShowTutorial();
        launch(loading);
        Intent auto = awaitStarted(HomeActivity.class);
        assertTrue(auto.getBooleanExtra("auto_connect", false));
        launch(auto);
        assertEquals("US", awaitStarted(ConnectActivity.class).getStringExtra("countryShort"));
    }

    @Test
    public void settingsReachTheAppAndAboutShowsVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Item 1 turns on connect_when_app_start; item 3 opens the about dialog, whose message
        // contains the version.
        list.performItemClick(null, 1, 0);
        assertTrue(CoreApp.getInstance().getPreferences().getBoolean("connect_when_app_start", false));
        list.performItemClick(null, 3, 0);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = about.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("1.0"));

        // With that setting on, a newly opened home starts ConnectActivity for US by itself.
        home();
        assertEquals("US", awaitStarted(ConnectActivity.class).getStringExtra("countryShort"));
    }

    @Test
    public void freeUserSeesAdsAndBuyVipVipUserSeesDaysLeft() {
        HomeActivity free = home();
        assertEquals(View.VISIBLE, free.findViewById(R.id.adsLayout).getVisibility());
        assertEquals(free.getString(R.string.vpn_buy_vip), text(free, R.id.user_detail));
        // With the map scrolled away under the toolbar, the toolbar's Buy VIP label fades in.
        ((AppBarLayout) free.findViewById(R.id.app_bar)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The fade state lives in a private field of the activity, so it is read by reflection.
        assertTrue(ReflectionHelpers.getField(free, "mIsTheTitleVisible"));

        // A one-month purchase is registered as owned before LoadingActivity runs; the home
        // reached through the tutorial's free-user button then shows 30 days left and hides the
        // ads.
        IabHelper.addOwnedPurchaseForTest(new Purchase("inapp", "{\"orderId\":\"o1\","
                + "\"packageName\":\"mobi.melvevo.cloudvpn\",\"productId\":"
                + "\"mobi.melvevo.cloudvpn.consume_1_month\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"t1\"}", ""));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleUntil(() -> loading.findViewById(R.id.tutorial_button_freeuser) != null);
        loading.findViewById(R.id.tutorial_button_freeuser).performClick();
        HomeActivity vip = launch(awaitStarted(HomeActivity.class));
        assertEquals(vip.getString(R.string.vip_user_detail, 30), text(vip, R.id.user_detail));
        assertEquals(View.GONE, vip.findViewById(R.id.adsLayout).getVisibility());
    }
}
