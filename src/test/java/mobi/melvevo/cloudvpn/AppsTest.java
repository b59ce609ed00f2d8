/*
 * Robolectric tests for the home apps grid and the screens it opens, run against the API server
 * that AppTest starts. home() builds HomeActivity and waits until its server list has loaded.
 * title() reads the grid cells after idling the main looper. pick() chooses a country in the
 * latest location dialog. Each test drives clicks and then checks the saved rows through
 * ApplicationHelper, the recorded activity starts, the pinned shortcuts or the toasts.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.melvevo.cloudvpn.core.ConnectActivity;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.core.SettingsAllowedApps;
import mobi.melvevo.cloudvpn.database.ApplicationHelper;
import mobi.melvevo.cloudvpn.database.ApplicationObject;
import mobi.melvevo.cloudvpn.database.LocationObject.LocationDetail;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.loading.UnlockAppTutorialActivity;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;

/** The apps grid, SettingsAllowedApps, AppDetailDialog and the unlock tutorial. */
public class AppsTest extends AppTest {
    /** Home with its server list loaded (which saves the locations). */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The connect button becomes enabled only after the server list has arrived, so the
        // locations are saved before a test uses them.
        idleUntil(() -> home.findViewById(R.id.main_vpn_connect).isEnabled());
        return home;
    }

    static String title(RecyclerView grid, int position) {
        // Idling first runs pending main-thread work such as the grid's layout, so getChildAt
        // returns current cells.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_app_launcher_title))
                .getText().toString();
    }

    /** Picks a country in the latest location dialog. */
    static void pick(String countryLong) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The rows are matched by their long country name; each matching row is clicked.
            if (((LocationDetail) list.getItemAtPosition(i)).getCountryLong().equals(countryLong)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void addAppCellSavesPickedAppAndLocation() {
        // installApp makes PKG the only launcher app, which is why the allowed-apps list below
        // holds exactly 1 entry.
        installApp();
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.main_detail_list_apps);
        // With no saved app, cell 0 is the add-app cell.
        assertEquals(home.getString(R.string.add_app), title(grid, 0));
        grid.getChildAt(0).performClick();
        // The tap starts SettingsAllowedApps for a result; the test launches it itself, because
        // Robolectric only records the start.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsAllowedApps.class.getName(), asked.intent.getComponent().getClassName());

        SettingsAllowedApps allowed = launch(asked.intent);
        ListView apps = allowed.findViewById(R.id.allowed_apps_list);
        assertEquals(1, apps.getCount());
        apps.performItemClick(null, 0, 0);
        // Tapping the app opens the location dialog, and choosing Germany saves the row with
        // country code "DE" and finishes with RESULT_OK.
        pick("Germany");
        List<ApplicationObject> rows = ApplicationHelper.getListApp(app);
        assertEquals(1, rows.size());
        assertEquals(PKG, rows.get(0).getPackageName());
        assertEquals("DE", rows.get(0).getCountryShort());
        assertTrue(allowed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(allowed).getResultCode());
        Intent result = shadowOf(allowed).getResultIntent();
        // The result carries the new row's id under "id", which home uses to find the app.
        assertEquals(rows.get(0).getId(), result.getLongExtra("id", 0));

        // After the result is delivered, cell 0 shows the package name and the grid has 3 items.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(PKG, title(grid, 0));
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    Dialog openDetail(RecyclerView grid) {
        // Cell 0 is the saved app here, so the click opens its detail dialog.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void appDetailConnectsRelocatesPinsAndDeletes() {
        installApp();
        LocationDetail us = new LocationDetail();
        us.setCountryShort("US");
        us.setCountryLong("United States");
        // The row is saved before home is built, so the grid shows it at position 0.
        long id = ApplicationHelper.addApp(app, PKG, us);
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.main_detail_list_apps);
        assertEquals(PKG, title(grid, 0));

        openDetail(grid).findViewById(R.id.app_detail_connect).performClick();
        // The connect intent names the profile action together with the row's country and package.
        Intent connect = awaitStarted(ConnectActivity.class);
        assertEquals("connect_profile", connect.getAction());
        assertEquals("US", connect.getStringExtra("countryShort"));
        assertEquals(PKG, connect.getStringExtra("packageName"));

        openDetail(grid).findViewById(R.id.app_detail_change_location).performClick();
        pick("Germany");
        // Changing the location updates the same row id instead of adding a new one.
        assertEquals("DE", ApplicationHelper.getApp(app, id).getCountryShort());

        openDetail(grid).findViewById(R.id.app_detail_create_shortcut).performClick();
        List<android.content.pm.ShortcutInfo> pinned =
                app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(LoadingActivity.class.getName(), shortcut.getComponent().getClassName());
        // The shortcut launches LoadingActivity with direct set to 1 and the row's current
        // country, DE after the earlier move.
        assertEquals(1, shortcut.getIntExtra("direct", 0));
        assertEquals("DE", shortcut.getStringExtra("countryShort"));
        assertEquals(PKG, shortcut.getStringExtra("packageName"));

        // Moved to a VIP country, the app sends a free user to the payment screen.
        openDetail(grid).findViewById(R.id.app_detail_change_location).performClick();
        pick("United Kingdom");
        assertEquals(1, ApplicationHelper.getApp(app, id).getIsvip());
        openDetail(grid).findViewById(R.id.app_detail_connect).performClick();
        // No user is signed in, so a VIP row leads to PaymentActivity instead of ConnectActivity.
        awaitStarted(PaymentActivity.class);

        openDetail(grid).findViewById(R.id.app_detail_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete button only opens a confirmation; the row stays until the positive button is
        // pressed.
        assertEquals(1, ApplicationHelper.getListApp(app).size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and the grid refresh run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ApplicationHelper.getApp(app, id));
        assertEquals(home.getString(R.string.add_app), title(grid, 0));
    }

    @Test
    public void removedPackageGetsNoShortcut() {
        LocationDetail us = new LocationDetail();
        us.setCountryShort("US");
        // With no installed package, creating a shortcut shows the not-installed toast and pins
        // nothing.
        ApplicationHelper.addApp(app, PKG, us); // never installed here
        RecyclerView grid = home().findViewById(R.id.main_detail_list_apps);
        openDetail(grid).findViewById(R.id.app_detail_create_shortcut).performClick();
        assertEquals(app.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void allowedAppsOpensUnlockTutorial() {
        SettingsAllowedApps allowed = Robolectric.buildActivity(SettingsAllowedApps.class).setup().get();
        allowed.findViewById(R.id.allowed_apps_unlock_tutorial).performClick();
        UnlockAppTutorialActivity tutorial = launch(awaitStarted(UnlockAppTutorialActivity.class));
        ViewPager pager = tutorial.findViewById(R.id.tutorial_viewpager);
        // The tutorial pager has 5 pages, and the indicator draws one child per page.
        assertEquals(5, pager.getAdapter().getCount());
        CircleIndicator indicator = tutorial.findViewById(R.id.tutorial_pager_indicator);
        assertEquals(5, indicator.getChildCount());
    }
}
