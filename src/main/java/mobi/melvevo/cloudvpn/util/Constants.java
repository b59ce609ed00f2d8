package mobi.melvevo.cloudvpn.util;

import android.content.Context;

public class Constants {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The billing public key. This build has no store key, so it is empty; nothing verifies it.
     */
    public static String getBase64Code() {
        return "";
    }
}
