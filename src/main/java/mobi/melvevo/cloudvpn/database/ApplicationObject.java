/*
 * Represents one row of the application_manager table: an app's package name paired with a
 * country, given by short and full name, and an isvip flag. fromCursor reads a row into an object,
 * and the two toValues methods turn data back into ContentValues for inserts and updates. KEY
 * holds the column names that the schema, the queries and these conversions share.
 */
package mobi.melvevo.cloudvpn.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Application for app vpn
 */
public class ApplicationObject implements Serializable {
    public static final String TABLE = "application_manager";
    private int id;
    private String packageName;
    private String countryShort;
    private String countryLong;
    /**
     * Stored as an INTEGER column. Rows that existed when onUpgrade added the column read 0
     * through its default.
     */
    private int isvip;

    /**
     * Columns are looked up by name, so their order in the query does not matter. A query that
     * omits a column gives index -1, which the cursor getters reject.
     */
    public static ApplicationObject fromCursor(Cursor c) {
        if (c == null)
            return null;
        ApplicationObject app = new ApplicationObject();
        app.setId(c.getInt(c.getColumnIndex(KEY.ID)));
        app.setPackageName(c.getString(c.getColumnIndex(KEY.PACKAGE_NAME)));
        app.setCountryShort(c.getString(c.getColumnIndex(KEY.COUNTRY_SHORT_NAME)));
        app.setCountryLong(c.getString(c.getColumnIndex(KEY.COUNTRY_FULL_NAME)));
        app.setIsvip(c.getInt(c.getColumnIndex(KEY.ISVIP)));
        return app;
    }

    /**
     * Builds insert values from a LocationDetail plus the package name. id is left out so the
     * database assigns one.
     */
    public static ContentValues toValues(String packageName, LocationObject.LocationDetail app) {
        ContentValues values = new ContentValues();
        values.put(KEY.PACKAGE_NAME, packageName);
        values.put(KEY.COUNTRY_SHORT_NAME, app.getCountryShort());
        values.put(KEY.COUNTRY_FULL_NAME, app.getCountryLong());
        values.put(KEY.ISVIP, app.getIsvip());
        return values;
    }

    /**
     * Includes id, so an update writes back the same key it matches on.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put(KEY.ID, id);
        values.put(KEY.PACKAGE_NAME, packageName);
        values.put(KEY.COUNTRY_SHORT_NAME, countryShort);
        values.put(KEY.COUNTRY_FULL_NAME, countryLong);
        values.put(KEY.ISVIP, isvip);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    /**
     * These column names are used by the CREATE statement, the upgrade's ALTER TABLE, every query
     * and both toValues methods.
     */
    public static class KEY {
        public static String ID = "id";
        public static String PACKAGE_NAME = "package_name";
        public static String COUNTRY_SHORT_NAME = "country_short_name";
        public static String COUNTRY_FULL_NAME = "country_full_name";
        public static String ISVIP = "isvip";
    }
}
