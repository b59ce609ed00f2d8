package mobi.melvevo.cloudvpn.debug;

import android.util.Log;

/**
 * Logging helper under the tag "CloudVpn". Null messages are logged as "null".
 */
public class DebugLog {
    private static final String TAG = "CloudVpn";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        if (throwable == null) {
            Log.e(TAG, "null");
        } else {
            Log.e(TAG, Log.getStackTraceString(throwable));
        }
    }
}
