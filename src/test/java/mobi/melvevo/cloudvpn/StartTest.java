/*
 * Checks the first-run start in one test: pressing the tutorial's free-user button makes
 * LoadingActivity start HomeActivity and finish, and the launched home screen then fills in its
 * current server and enables connecting.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;

/** The start, from the launcher's LoadingActivity to the home screen's server list. */
public class StartTest extends AppTest {

    @Test
    public void firstRunTutorialThenHomeWithServerList() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleUntil(() -> loading.findViewById(R.id.tutorial_button_freeuser) != null);
        loading.findViewById(R.id.tutorial_button_freeuser).performClick();

        Intent home = awaitStarted(HomeActivity.class);
        // The loading screen finishes as it hands over to the home screen.
        assertTrue(loading.isFinishing());

        HomeActivity activity = launch(home);
        TextView current = activity.findViewById(R.id.main_vpn_server_detail);
        // Waits until the detail names the server's country; the connect button must then be
        // enabled.
        idleUntil(() -> current.getText().toString().contains("United States"));
        assertTrue(activity.findViewById(R.id.main_vpn_connect).isEnabled());
    }
}
