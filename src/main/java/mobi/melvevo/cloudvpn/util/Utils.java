/*
 * Reads the app's version name from the package manager.
 */
package mobi.melvevo.cloudvpn.util;

import android.content.Context;

import mobi.melvevo.cloudvpn.debug.DebugLog;

public class Utils {

    /**
     * The app's version name, "" on failure.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no version name yields "" as well, so callers never receive null.
            return name == null ? "" : name;
        } catch (Exception e) {
            DebugLog.e(e);
            return "";
        }
    }
}
