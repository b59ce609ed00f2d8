/*
 * Opens the app's SQLite database through SQLiteOpenHelper. On first use it creates the
 * application table from ApplicationHelper's schema, and on upgrade it adds the isvip column.
 */
package mobi.melvevo.cloudvpn.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.melvevo.cloudvpn.debug.DebugLog;

public class ApplicationDatabase extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade handles
     * a target of 2.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "hidevpn";

    public ApplicationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ApplicationHelper.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch keys on the target version, so an upgrade to 2 runs the ALTER TABLE and
        // existing rows read isvip as 0 through DEFAULT 0. Fresh installs only run onCreate, whose
        // schema already has isvip.
        switch (newVersion) {
            case 2:
                DebugLog.d("add column isvip to table");
                db.execSQL("ALTER TABLE " + ApplicationObject.TABLE + " ADD COLUMN "
                        + ApplicationObject.KEY.ISVIP + " INTEGER DEFAULT 0");
                break;
            default:
                break;
        }
    }
}
