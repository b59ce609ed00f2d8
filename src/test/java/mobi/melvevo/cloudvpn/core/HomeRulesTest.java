/*
 * Checks the server-choice rules on a started HomeActivity: which entry of its server list is
 * preselected, how country codes map to locations, and what the saved server list holds. Each test
 * builds the activity through Robolectric and waits until currentLocation is non-null before it
 * changes or reads the activity's state.
 */
package mobi.melvevo.cloudvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.melvevo.cloudvpn.AppTest;
import mobi.melvevo.cloudvpn.database.LocationObject.LocationDetail;

/** The rules under the server choice: the preselected server, the map lookup and the saved server list. */
public class HomeRulesTest extends AppTest {

    /**
     * Builds a minimal server entry whose code is both the short name and, with " land" appended,
     * the long name; isvip 0 is the free kind that preselection looks for first.
     */
    private static LocationDetail server(String code, int isvip) {
        LocationDetail detail = new LocationDetail();
        detail.setCountryShort(code);
        detail.setCountryLong(code + " land");
        detail.setIsvip(isvip);
        return detail;
    }

    @Test
    public void preselectionTakesFirstFreeServerElseFirstAndLastConnectedWins() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.currentLocation != null);
        // Two VIP servers come before one free server, so the first free one sits at index 2, not
        // 0.
        home.vpnData = new ArrayList<>(Arrays.asList(server("UK", 1), server("CA", 1), server("DE", 0)));
        assertEquals(2, home.getIndexLocationDefault());
        // With DE removed only VIP servers remain, so preselection falls back to the first entry,
        // index 0.
        home.vpnData.remove(2);
        assertEquals(0, home.getIndexLocationDefault());
        // Recording CA as the last connected location must override the index rule, so
        // locateLocation picks CA although UK comes first.
        CoreApp.getInstance().getUserManager().setLastConnectedLocation("CA", "Canada");
        home.locateLocation();
        assertEquals("CA", home.currentLocation.getCountryShort());
    }

    @Test
    public void mapFallsBackToUsAndSavedListSurvivesOnlyWellFormed() {
        // JP has no entry of its own and must resolve to the very same object as US, while DE must
        // get a distinct one.
        assertSame(CoreApp.getLocation("US"), CoreApp.getLocation("JP"));
        assertNotSame(CoreApp.getLocation("US"), CoreApp.getLocation("DE"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.currentLocation != null);
        ArrayList<LocationDetail> saved = CoreApp.getInstance().getSavedListLocations();
        assertEquals(7, saved.size());
        assertEquals("UK", saved.get(1).getCountryShort());
        // Truncated JSON is stored; commit writes synchronously, so the next read sees it and must
        // give an empty list rather than throw.
        CoreApp.getInstance().getPreferences().edit().putString("LIST_LOCATIONS", "[{").commit();
        assertTrue(CoreApp.getInstance().getSavedListLocations().isEmpty());
    }
}
