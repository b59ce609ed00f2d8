/*
 * Percent-encodes one value for a query string using UTF-8 form encoding, so "a b&c" becomes
 * "a+b%26c".
 */
package mobi.melvevo.cloudvpn.request;

import android.util.Log;

import java.net.URLEncoder;

import mobi.melvevo.cloudvpn.debug.DebugLog;

public abstract class RequestHelper {
    public static String encode(String value) {
        String strResult;
        try {
            strResult = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            strResult = null;
            DebugLog.e(Log.getStackTraceString(e));
        }

        return strResult;
    }
}
