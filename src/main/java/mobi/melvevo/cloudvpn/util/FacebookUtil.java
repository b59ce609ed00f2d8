package mobi.melvevo.cloudvpn.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookUtil {
    public static final String FACEBOOK_PAGE_ID = "0";
    public static final String FACEBOOK_PAGE_NAME = "cloudtunnelapp";

    /**
     * The page link for the Facebook app when it is installed, else the web page.
     */
    public static String getFacebookPageURL(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return "fb://page/" + FACEBOOK_PAGE_ID;
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/" + FACEBOOK_PAGE_NAME;
        }
    }
}
