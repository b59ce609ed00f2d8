/*
 * Static data access for the application table: builds its CREATE statement and runs reads,
 * inserts, updates and deletes through the ApplicationDatabase held by CoreApp. Reads map each
 * cursor row to an ApplicationObject through ApplicationObject.fromCursor, and writes take their
 * values from ApplicationObject.toValues, so every column name comes from ApplicationObject.KEY.
 */
package mobi.melvevo.cloudvpn.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mobi.melvevo.cloudvpn.core.CoreApp;

/**
 * Database
 */
public class ApplicationHelper {
    /**
     * Used by ApplicationDatabase.onCreate. id is declared INTEGER PRIMARY KEY, which in SQLite
     * aliases the rowid, so an insert that omits id gets a new id assigned. isvip has no default
     * here, unlike the column added by the upgrade.
     */
    public static String createTable() {
        StringBuilder sql = new StringBuilder();
        sql.append(" CREATE TABLE ").append(ApplicationObject.TABLE).append(" (")
                .append(ApplicationObject.KEY.ID).append(" INTEGER PRIMARY KEY ,")
                .append(ApplicationObject.KEY.PACKAGE_NAME).append(" TEXT ,")
                .append(ApplicationObject.KEY.COUNTRY_SHORT_NAME).append(" TEXT ,")
                .append(ApplicationObject.KEY.COUNTRY_FULL_NAME).append(" TEXT ,")
                .append(ApplicationObject.KEY.ISVIP).append(" INTEGER )");
        return sql.toString();
    }

    /**
     * Goes through the database helper held by CoreApp, so the first call may trigger onCreate or
     * onUpgrade.
     */
    public static SQLiteDatabase getSqliteReadable(Context context) {
        return CoreApp.getInstance().getDatabase().getReadableDatabase();
    }

    public static SQLiteDatabase getSqliteWriteable(Context context) {
        return CoreApp.getInstance().getDatabase().getWritableDatabase();
    }

    public static ApplicationObject getApp(Context context, long id) {
        SQLiteDatabase db = getSqliteReadable(context);
        Cursor c = null;
        try {
            c = db.query(ApplicationObject.TABLE, null, ApplicationObject.KEY.ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            // id is the primary key, so at most one row matches and only the first is read; no
            // match returns null.
            if (c.moveToFirst()) {
                return ApplicationObject.fromCursor(c);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static ArrayList<ApplicationObject> getListApp(Context context) {
        SQLiteDatabase db = getSqliteReadable(context);
        ArrayList<ApplicationObject> listApp = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query(ApplicationObject.TABLE, null, null, null, null, null, null);
            // moveToFirst is false on an empty table, which gives an empty list rather than null.
            if (c.moveToFirst()) {
                do {
                    listApp.add(ApplicationObject.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listApp;
    }

    public static ArrayList<ApplicationObject> getListApp(Context context, String countryShort) {
        SQLiteDatabase db = getSqliteReadable(context);
        ArrayList<ApplicationObject> listApp = new ArrayList<ApplicationObject>();
        Cursor c = null;
        try {
            // String.valueOf turns a null countryShort into the text "null", so a null argument
            // matches only rows holding that literal text.
            c = db.query(ApplicationObject.TABLE, null, ApplicationObject.KEY.COUNTRY_SHORT_NAME + "=?",
                    new String[]{String.valueOf(countryShort)}, null, null, null);
            if (c.moveToFirst()) {
                do {
                    listApp.add(ApplicationObject.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return listApp;
    }

    public static long addApp(Context context, String packageName, LocationObject.LocationDetail app) {
        SQLiteDatabase db = getSqliteWriteable(context);
        // The static toValues leaves out id, so SQLite assigns it. insert returns the new row id,
        // or -1 when the insert fails.
        return db.insert(ApplicationObject.TABLE, null, ApplicationObject.toValues(packageName, app));
    }

    public static int updateApp(Context context, ApplicationObject app) {
        SQLiteDatabase db = getSqliteWriteable(context);
        String whereClause = ApplicationObject.KEY.ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(app.getId())};
        // Rewrites every column from the object's fields, id included. Returns the number of rows
        // changed, which is 0 when no row has that id.
        return db.update(ApplicationObject.TABLE, app.toValues(), whereClause, whereArgs);
    }

    public static int removeApp(Context context, int id) {
        SQLiteDatabase db = getSqliteWriteable(context);
        String whereClause = ApplicationObject.KEY.ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        // Returns the number of rows deleted, which is 0 if the id is not present.
        return db.delete(ApplicationObject.TABLE, whereClause, whereArgs);
    }
}
