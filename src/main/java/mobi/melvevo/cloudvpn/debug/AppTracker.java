/*
 * Sends screen views and tagged button and status events to Firebase Analytics, using the tracker
 * held by CoreApp. The Activity and Object overloads take a category from a simple class name and
 * prefix the action, then delegate to the String overloads. Those build a select_content event
 * bundle. Exceptions inside the try blocks are caught, so tracking does not interrupt the caller.
 */
package mobi.melvevo.cloudvpn.debug;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobi.melvevo.cloudvpn.core.CoreApp;

/**
 * Firebase tracking
 */
public abstract class AppTracker {
    /**
     * Uses the activity's simple class name as the screen name, for example MainActivity.
     */
    public static void trackerScreen(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        trackerScreen(activity, activityName);
    }

    public static void trackerScreen(Activity activity, String screenName) {
        FirebaseAnalytics tracker = CoreApp.getInstance().getDefaultTracker();
        try {
            tracker.setCurrentScreen(activity, screenName, null);
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
    }

    /**
     * Exceptions here, such as from a null activity, are swallowed without logging. Example:
     * MainActivity with action Connect sends item id MainActivity and item name BTConnect.
     */
    public static void trackerButton(Activity activity, String actionName) {
        try {
            String activityName = activity.getClass().getSimpleName();
            trackerButton(activityName, "BT" + actionName);
        } catch (Exception ignored) {
        }
    }

    public static void trackerButton(String categoryName, String actionName) {
        // The tracker is fetched before the try, so a failure in getting it reaches the caller.
        FirebaseAnalytics tracker = CoreApp.getInstance().getDefaultTracker();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, categoryName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, actionName);
            // Both button and status events log SELECT_CONTENT, so this content type is what tells
            // them apart.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception ex) {
            DebugLog.e(android.util.Log.getStackTraceString(ex));
        }
    }

    public static void trackerStatus(Object status, String actionName) {
        try {
            String categoryName = status.getClass().getSimpleName();
            // The ST prefix marks status actions, and the category is the status object's class
            // name. A null status is caught and logged.
            trackerStatus(categoryName, "ST" + actionName);
        } catch (Exception ex) {
            DebugLog.e(android.util.Log.getStackTraceString(ex));
        }
    }

    public static void trackerStatus(String categoryName, String actionName) {
        FirebaseAnalytics tracker = CoreApp.getInstance().getDefaultTracker();
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, categoryName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, actionName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "status");
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception ex) {
            DebugLog.e(android.util.Log.getStackTraceString(ex));
        }
    }
}
