/*
 * Process-wide singleton that holds the app context and the shared services built from it. The
 * request queue, preferences, UserManager and analytics handle are created lazily, while the
 * ApplicationDatabase is built at creation. getInstance creates the singleton on first use from
 * the shadowsocks Core.app context, so that context must already exist. Static helpers read device
 * and package details through the instance, and a fixed table maps country codes to
 * VirtualLocation entries, falling back to "US".
 */
package mobi.melvevo.cloudvpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.shadowsocks.Core;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.melvevo.cloudvpn.database.ApplicationDatabase;
import mobi.melvevo.cloudvpn.database.LocationObject;
import mobi.melvevo.cloudvpn.database.VirtualLocation;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.user.UserManager;

public class CoreApp {
    private static CoreApp mInstance;
    private Context context;
    private ApplicationDatabase database;
    private RequestQueue mRequestQueue;
    private SharedPreferences preferences;
    private UserManager userManager;

    private FirebaseAnalytics mFirebaseAnalytics;
    private static final HashMap<String, VirtualLocation> mLocationMap = new HashMap<>();

    /**
     * Also replaces the static instance, so calling this on another object makes that object the
     * singleton.
     */
    public void onCreate(Context context) {
        mInstance = this;
        this.context = context;
        database = new ApplicationDatabase(context);
    }

    /**
     * An unknown code falls back to the US entry; for example, "FR" returns the same object as
     * "US".
     */
    public static VirtualLocation getLocation(@NonNull String countryCode) {
        VirtualLocation location = mLocationMap.get(countryCode);
        if (location != null) return location;
        return mLocationMap.get("US");
    }

    static {
        mLocationMap.put("US", new VirtualLocation(250, 200, 1));
        mLocationMap.put("UK", new VirtualLocation(313, 127, 2));
        mLocationMap.put("DE", new VirtualLocation(351, 133, 2));
        mLocationMap.put("SG", new VirtualLocation(513, 140, 4));
        mLocationMap.put("VN", new VirtualLocation(442, 267, 3));
        mLocationMap.put("CA", new VirtualLocation(266, 100, 1));
        mLocationMap.put("IN", new VirtualLocation(333, 260, 3));
    }

    /**
     * Reads the JSON list stored under LIST_LOCATIONS. Malformed JSON is logged and yields the
     * empty list, so the result is never null.
     */
    public ArrayList<LocationObject.LocationDetail> getSavedListLocations() {
        SharedPreferences savedPreference = getPreferences();
        final String savedLocations = savedPreference.getString("LIST_LOCATIONS", "");
        ArrayList<LocationObject.LocationDetail> locations = new ArrayList<>();
        final Type listType = new TypeToken<ArrayList<LocationObject.LocationDetail>>() {
        }.getType();
        try {
            ArrayList<LocationObject.LocationDetail> parsed = new Gson().fromJson(savedLocations, listType);
            // Nothing saved yet parses to null; keep the empty list then
            if (parsed != null) {
                locations = parsed;
            }
        } catch (Exception e) {
            DebugLog.e("Error : " + Log.getStackTraceString(e));
        }
        return locations;
    }

    public RequestQueue getRequestQueue() {
        // Built from the application context, so the queue does not keep an activity alive.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("tunnelvpn", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public ApplicationDatabase getDatabase() {
        return database;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    /**
     * Returns the device's ANDROID_ID, or "unknown" if the lookup throws.
     */
    public static String getUUID() {
        Context ctx = CoreApp.getInstance().getApplicationContext();
        try {
            return Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DebugLog.e(e);
            return "unknown";
        }
    }

    /**
     * Pipe-joined device description; for example, SDK level 30 produces "30|" followed by the
     * device, model and product names.
     */
    public static String getDeviceDetail() {
        return Build.VERSION.SDK_INT + "|" + Build.DEVICE + "|" + Build.MODEL + "|" + Build.PRODUCT;
    }

    public static String getAppPackageName() {
        return CoreApp.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * Returns -1 when the package lookup fails; the int versionCode is widened to long.
     */
    public static long getAppVersionCode() {
        long appVersionCode = -1;
        try {
            Context ctx = CoreApp.getInstance().getApplicationContext();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(e);
            return appVersionCode;
        }
        return appVersionCode;
    }

    /**
     * Synchronized so that concurrent first calls assign the analytics handle only once.
     */
    public synchronized FirebaseAnalytics getDefaultTracker() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Lazy creation runs under the class lock, so two threads cannot build two instances.
     */
    public static synchronized CoreApp getInstance() {
        if (mInstance == null) {
            mInstance = new CoreApp();
            mInstance.onCreate(Core.app);
        }
        return mInstance;
    }

    public Context getApplicationContext() {
        return context;
    }

}
