package mobi.melvevo.cloudvpn.user;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;
import mobi.melvevo.cloudvpn.database.user.UserDetail;
import mobi.melvevo.cloudvpn.debug.DebugLog;

/**
 * Holds the signed-in account, the server's user detail and small per-install counters. What must
 * outlive the process is kept in CoreApp's preferences; the "user data valid" flag is memory only.
 */
public class UserManager {
    private static final String KEY_LOGIN = "USER_LOGIN";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_USER_EMAIL = "USER_EMAIL";
    private static final String KEY_USER_ID_TOKEN = "USER_ID_TOKEN";
    private static final String KEY_USER_DETAIL = "USER_DETAIL";
    private static final String KEY_LAST_LOCATION_SHORT = "LAST_CONNECTED_LOCATION_SHORT";
    private static final String KEY_LAST_LOCATION_LONG = "LAST_CONNECTED_LOCATION_LONG";
    private static final String KEY_SHOW_TUTORIAL = "SHOW_TUTORIAL";
    private static final String KEY_PROMO_CODE = "CURRENT_PROMO_CODE";
    private static final String KEY_CONNECTED_TIME = "CONNECTED_TIME";
    private static final String KEY_IDLE_TIME = "IDLE_TIME_CONNECT_VPN";
    private static final String KEY_NOTIFICATIONS = "LIST_NOTIFICATIONS";

    private final Gson gson = new Gson();
    private UserDetail userDetail;
    private boolean userDataValid = false;

    public UserManager() {
    }

    private SharedPreferences prefs() {
        return CoreApp.getInstance().getPreferences();
    }

    /**
     * Stores the signed-in account and its ID token. A null user clears them.
     */
    public void setAuthenticatedData(FirebaseUser user, String idToken) {
        if (user == null) {
            onClearAuthenicationUser();
            return;
        }
        prefs().edit()
                .putBoolean(KEY_LOGIN, true)
                .putString(KEY_USER_NAME, user.getDisplayName())
                .putString(KEY_USER_EMAIL, user.getEmail())
                .putString(KEY_USER_ID_TOKEN, idToken)
                .apply();
    }

    /**
     * Forgets the signed-in account only; the user detail and counters stay.
     */
    public void onClearAuthenicationUser() {
        prefs().edit()
                .remove(KEY_LOGIN)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_ID_TOKEN)
                .apply();
    }

    public boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    public String getUserName() {
        return prefs().getString(KEY_USER_NAME, null);
    }

    public String getUserEmail() {
        return prefs().getString(KEY_USER_EMAIL, null);
    }

    /**
     * Null when signed out.
     */
    public String getUserIdToken() {
        return isLogin() ? prefs().getString(KEY_USER_ID_TOKEN, null) : null;
    }

    public synchronized void onFetchDataCompleted(UserDetail detail) {
        userDetail = (detail == null) ? new UserDetail() : detail;
        prefs().edit().putString(KEY_USER_DETAIL, gson.toJson(userDetail)).apply();
    }

    /**
     * Never null: an empty detail before any fetch.
     */
    public synchronized UserDetail getUserDetail() {
        if (userDetail == null) {
            try {
                userDetail = gson.fromJson(prefs().getString(KEY_USER_DETAIL, ""), UserDetail.class);
            } catch (Exception e) {
                DebugLog.e(e);
            }
            if (userDetail == null) {
                userDetail = new UserDetail();
            }
        }
        return userDetail;
    }

    public void setUserDataValid(boolean valid) {
        userDataValid = valid;
    }

    public boolean isUserDataValid() {
        return userDataValid;
    }

    /**
     * VIP when isvip is 1 and the VIP is a subscription (viptype 2) or has not expired yet.
     */
    public boolean isVip() {
        UserDetail detail = getUserDetail();
        return detail.getIsvip() == 1
                && (detail.getViptype() == 2 || detail.getVipexpire() > System.currentTimeMillis());
    }

    public int getVipType() {
        return getUserDetail().getViptype();
    }

    public void setLastConnectedLocation(String countryShort, String countryLong) {
        prefs().edit()
                .putString(KEY_LAST_LOCATION_SHORT, countryShort)
                .putString(KEY_LAST_LOCATION_LONG, countryLong)
                .apply();
    }

    /**
     * The country code of the last connection, "" when none.
     */
    public String getLastConnectedLocation() {
        String code = prefs().getString(KEY_LAST_LOCATION_SHORT, "");
        return code == null ? "" : code;
    }

    public boolean needToShowTutorial() {
        return prefs().getBoolean(KEY_SHOW_TUTORIAL, true);
    }

    public void disableShowTutorial() {
        prefs().edit().putBoolean(KEY_SHOW_TUTORIAL, false).apply();
    }

    /**
     * A null code removes the saved one.
     */
    public void setCurrentPromoCode(String code) {
        if (code == null) {
            prefs().edit().remove(KEY_PROMO_CODE).apply();
        } else {
            prefs().edit().putString(KEY_PROMO_CODE, code).apply();
        }
    }

    public String getCurrentPromoCode() {
        return prefs().getString(KEY_PROMO_CODE, null);
    }

    public synchronized void addConnectedTime() {
        int count = prefs().getInt(KEY_CONNECTED_TIME, 0);
        prefs().edit().putInt(KEY_CONNECTED_TIME, count + 1).apply();
    }

    /**
     * True on the 3rd connection and then every 10th after it: 3, 13, 23, ...
     */
    public boolean shouldShowRatePopup() {
        int count = prefs().getInt(KEY_CONNECTED_TIME, 0);
        return count >= 3 && (count - 3) % 10 == 0;
    }

    /**
     * Counts one more idle day and returns the new count.
     */
    public synchronized int addIdleTimeConnectVPN() {
        int count = prefs().getInt(KEY_IDLE_TIME, 0) + 1;
        prefs().edit().putInt(KEY_IDLE_TIME, count).apply();
        return count;
    }

    public synchronized void removeIdleTimeConnectVPN() {
        prefs().edit().putInt(KEY_IDLE_TIME, 0).apply();
    }

    /**
     * A fresh copy of the stored notifications, newest first; never null.
     */
    public synchronized List<NotificationDetail> getListNotifications() {
        List<NotificationDetail> list = null;
        Type type = new TypeToken<ArrayList<NotificationDetail>>() {
        }.getType();
        try {
            list = gson.fromJson(prefs().getString(KEY_NOTIFICATIONS, ""), type);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Stores a notification as the newest one, replacing a stored one with the same id.
     */
    public synchronized void addNotification(NotificationDetail notification) {
        if (notification == null) {
            return;
        }
        List<NotificationDetail> list = getListNotifications();
        Iterator<NotificationDetail> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == notification.getId()) {
                iterator.remove();
            }
        }
        list.add(0, notification);
        saveNotifications(list);
    }

    /**
     * Marks the notification seen, the given object too. Returns true and persists only when it
     * was unseen.
     */
    public synchronized boolean addSeenNotification(NotificationDetail notification) {
        if (notification == null) {
            return false;
        }
        boolean changed = !notification.isSeen();
        notification.setSeen(true);
        List<NotificationDetail> list = getListNotifications();
        for (NotificationDetail stored : list) {
            if (stored.getId() == notification.getId() && !stored.isSeen()) {
                stored.setSeen(true);
                changed = true;
            }
        }
        if (changed) {
            saveNotifications(list);
        }
        return changed;
    }

    private void saveNotifications(List<NotificationDetail> list) {
        prefs().edit().putString(KEY_NOTIFICATIONS, gson.toJson(list)).apply();
    }
}
