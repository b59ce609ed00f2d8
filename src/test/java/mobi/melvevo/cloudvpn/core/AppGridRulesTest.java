/*
 * Tests ListAppAdapter's padded grid and ApplicationHelper's SQLite calls directly. grid builds an
 * adapter over rows numbered from 1, and the database tests call ApplicationHelper with the test
 * app context. The upgrade test writes an old-schema database file by hand before
 * ApplicationHelper first opens it.
 */
package mobi.melvevo.cloudvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;

import mobi.melvevo.cloudvpn.AppTest;
import mobi.melvevo.cloudvpn.database.ApplicationHelper;
import mobi.melvevo.cloudvpn.database.ApplicationObject;
import mobi.melvevo.cloudvpn.database.LocationObject.LocationDetail;

/** Rules under the apps grid: the grid's padding, the SQLite rows and the version 2 upgrade. */
public class AppGridRulesTest extends AppTest {

    /**
     * Only the id is set; the adapter's remove and update match rows by id, not by object.
     */
    static ApplicationObject appRow(int id) {
        ApplicationObject row = new ApplicationObject();
        row.setId(id);
        return row;
    }

    /**
     * Rows get ids 1 to apps, so list position i holds id i + 1.
     */
    static ListAppAdapter grid(int apps) {
        ArrayList<ApplicationObject> list = new ArrayList<>();
        for (int i = 1; i <= apps; i++) list.add(appRow(i));
        return new ListAppAdapter(org.robolectric.RuntimeEnvironment.getApplication(), list);
    }

    @Test
    public void gridKeepsRowsOfThreeAndOneEmptyRow() {
        // Count rule: (apps / 3 + 1) × 3 with integer division, so 0 gives 3, 7 and 8 give 9, and
        // 9 gives 12; cells past the last app return null.
        ListAppAdapter empty = grid(0);
        assertEquals(3, empty.getItemCount());
        assertNull(empty.getItem(0));

        ListAppAdapter seven = grid(7);
        assertEquals(9, seven.getItemCount());
        seven.addItem(appRow(8));
        assertEquals(8, seven.getItem(7).getId());
        assertEquals(9, seven.getItemCount());
        seven.addItem(appRow(9));
        assertEquals(12, seven.getItemCount());

        // Removing by id shifts later rows up, and 8 apps count 9 again.
        seven.removeItem(appRow(1));
        assertEquals(2, seven.getItem(0).getId());
        assertEquals(9, seven.getItemCount());
        // An unknown id changes nothing on remove or on update.
        seven.removeItem(appRow(42));
        seven.update(appRow(42));
        assertEquals(9, seven.getItemCount());

        // Three apps minus one leaves 2, padded to 3 with null in the last cell.
        ListAppAdapter three = grid(3);
        three.removeItem(appRow(2));
        assertEquals(3, three.getItemCount());
        assertNull(three.getItem(2));
    }

    @Test
    public void rowsAddGetUpdateRemove() {
        LocationDetail vn = new LocationDetail();
        vn.setCountryShort("VN");
        vn.setCountryLong("Vietnam");
        vn.setIsvip(1);
        // addApp returns the new row id that getApp looks up.
        long id = ApplicationHelper.addApp(app, "com.example.maps", vn);
        ApplicationObject row = ApplicationHelper.getApp(app, id);
        assertEquals("com.example.maps", row.getPackageName());
        assertEquals("Vietnam", row.getCountryLong());
        assertEquals(1, row.getIsvip());
        // This overload filters by the short country code.
        assertEquals(1, ApplicationHelper.getListApp(app, "VN").size());

        row.setCountryShort("SG");
        // updateApp returns the number of rows changed: 1 for the stored id, 0 for an id not in
        // the table.
        assertEquals(1, ApplicationHelper.updateApp(app, row));
        assertEquals("SG", ApplicationHelper.getApp(app, id).getCountryShort());
        assertEquals(0, ApplicationHelper.updateApp(app, appRow(999)));

        // removeApp also counts deleted rows, so a second removal returns 0 and getApp then
        // returns null.
        assertEquals(1, ApplicationHelper.removeApp(app, row.getId()));
        assertEquals(0, ApplicationHelper.removeApp(app, row.getId()));
        assertNull(ApplicationHelper.getApp(app, id));
        assertEquals(0, ApplicationHelper.getListApp(app).size());
    }

    @Test
    public void versionOneDatabaseGainsIsvipColumn() {
        // Builds the old file under the app's database name, with a table lacking the isvip
        // column, before the app's helper opens it.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hidevpn"), null);
        v1.execSQL("CREATE TABLE application_manager (id INTEGER PRIMARY KEY, package_name TEXT,"
                + " country_short_name TEXT, country_full_name TEXT)");
        ContentValues values = new ContentValues();
        values.put("package_name", "com.example.maps");
        values.put("country_short_name", "DE");
        values.put("country_full_name", "Germany");
        long id = v1.insert("application_manager", null, values);
        // Marking the file as version 1 makes the helper upgrade it to version 2 on first open.
        v1.setVersion(1);
        v1.close();

        // The old row survives the upgrade and reads isvip as 0.
        ApplicationObject row = ApplicationHelper.getApp(app, id);
        assertEquals("DE", row.getCountryShort());
        assertEquals(0, row.getIsvip());
        assertEquals(2, CoreApp.getInstance().getDatabase().getReadableDatabase().getVersion());
    }
}
