package mobi.melvevo.cloudvpn.util;

import android.content.Context;

import java.util.Locale;

import mobi.melvevo.cloudvpn.R;

/**
 * Looks up drawables by name: country flags and world map backgrounds.
 */
public class ResourceUtil {

    /**
     * The drawable "acm_flag_" + lower-case code, or the unknown flag for a null or unknown code.
     */
    public static int getFlagFromCountryShort(Context context, String countryShort) {
        if (countryShort == null || countryShort.isEmpty()) {
            return R.drawable.acm_flag_unknown;
        }
        int id = getDrawableId(context, "acm_flag_" + countryShort.toLowerCase(Locale.US));
        return id != 0 ? id : R.drawable.acm_flag_unknown;
    }

    /**
     * The drawable "acm_background_wm_" + index, or map 0 when there is none.
     */
    public static int getMapFromLocationIndex(Context context, int index) {
        int id = getDrawableId(context, "acm_background_wm_" + index);
        return id != 0 ? id : R.drawable.acm_background_wm_0;
    }

    private static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
