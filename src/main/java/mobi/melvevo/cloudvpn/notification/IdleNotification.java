/*
 * Runs as a started service that turns action strings into steps of an idle reminder. The
 * stop-connect action schedules a daily alarm that sends the show action back to this service.
 * Each show advances the user's idle count and, unless the "notification_idle" preference is off,
 * posts notification 3365. That notification's button sends the protect action, which, like
 * start-connect and cancel, clears the notification, the alarm and the idle count; protect then
 * also opens the loading screen.
 */
package mobi.melvevo.cloudvpn.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Date;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.user.UserManager;

public class IdleNotification extends Service {

    /**
     * Keeps idleConnect from scheduling the alarm twice in one service instance. Only
     * cancelNotification clears it, and it is not saved, so a recreated service starts at false.
     */
    private boolean isAlarming = false;

    /**
     * START_STICKY lets the system restart the service after it is killed, possibly with a null
     * intent, so null intents and null actions are ignored. Unknown actions fall through the
     * switch and do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_STICKY;
        String action = intent.getAction();
        if (action == null) return START_STICKY;
        DebugLog.d("Idle Notification Action : " + action);
        switch (action) {
            case "vn.app.vpnpro.notification.action.startconnect":
                cancelNotification();
                break;
            case "vn.app.vpnpro.notification.action.stopconnect":
                idleConnect();
                break;
            case "vn.app.vpnpro.notification.action.shownotification":
                showNotification();
                break;
            case "vn.app.vpnpro.notification.action.protectnotification":
                protectNotification();
                break;
            case "vn.app.vpnpro.notification.action.cancelnotification":
                cancelNotification();
                break;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    NotificationManager notificationManager;
    RemoteViews remoteviews;
    NotificationCompat.Builder notifiBuilder;

    private void idleConnect () {
        if (isAlarming) return;
        DebugLog.d("idle Connect");
        isAlarming = true;
        Intent alarmIntent = new Intent(getApplicationContext(), IdleNotification.class);
        alarmIntent.setAction("vn.app.vpnpro.notification.action.shownotification");
        // Request code 0 and the show action give this PendingIntent the identity that
        // cancelNotification rebuilds to stop the alarm. FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent instead of adding another.
        PendingIntent showAlarmIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device. The first fire is a day from now, then every
        // day.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // repeat once a day
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, showAlarmIntent);
    }

    /**
     * The idle count advances before the preference check, so it grows on every alarm even when
     * the notification is turned off. The returned count is the number put into the notification
     * text.
     */
    private void showNotification () {
        UserManager userManager = CoreApp.getInstance().getUserManager();
        int time = userManager.addIdleTimeConnectVPN();
        if (!CoreApp.getInstance().getPreferences().getBoolean("notification_idle", true)) {
            return;
        }

        DebugLog.d("show Notification at time : " + DateFormat.getTimeInstance().format(new Date()));
        // The manager and the "idle" channel are created once per service instance and then reused
        // on later alarms.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification without a channel is not shown.
            notificationManager.createNotificationChannel(new NotificationChannel("idle",
                    getString(R.string.setting_notification_idle), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent resultIntent = new Intent(this.getApplicationContext(), LoadingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteviews = new RemoteViews(this.getPackageName(), R.layout.acm_layout_notification);

        notifiBuilder = new NotificationCompat.Builder(this, "idle");
        notifiBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notifiBuilder.setContentIntent(pendingIntent);
        notifiBuilder.setAutoCancel(true);
        notifiBuilder.setContent(remoteviews);

        Intent protectIntent = new Intent(this, IdleNotification.class);
        protectIntent.setAction("vn.app.vpnpro.notification.action.protectnotification");
        // FLAG_CANCEL_CURRENT voids any earlier protect PendingIntent, so only the newest
        // notification's button fires.
        PendingIntent protectPendingIntent = PendingIntent.getService(getApplicationContext(), 0, protectIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        remoteviews.setOnClickPendingIntent(R.id.notification_protect, protectPendingIntent);

        remoteviews.setTextViewText(R.id.notification_text, getString(R.string.notification_idle_description, time));

        // The fixed id 3365 makes each daily post replace the previous one instead of stacking,
        // and it is the id that cancelNotification removes.
        notificationManager.notify(3365, notifiBuilder.build());
    }

    /**
     * Undoes what idleConnect and showNotification set up: it resets the idle count, allows a new
     * schedule, removes the notification and stops the alarm.
     */
    private void cancelNotification (){
        CoreApp.getInstance().getUserManager().removeIdleTimeConnectVPN();
        isAlarming = false;
        // The system's manager, not the field, so that a notification posted by an earlier
        // instance of the service is removed too.
        DebugLog.d("cancel Notification");
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3365);

        // This intent has the same component, action and request code 0 as the one in idleConnect,
        // so AlarmManager.cancel matches and removes that repeating alarm.
        Intent alarmIntent = new Intent(getApplicationContext(), IdleNotification.class);
        alarmIntent.setAction("vn.app.vpnpro.notification.action.shownotification");
        PendingIntent showAlarmIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(showAlarmIntent);
    }

    /**
     * Clears the reminder first so the alarm stops, then opens the loading screen with "direct"
     * set to 3. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
     */
    private void protectNotification (){
        cancelNotification();
        DebugLog.d("protect Notification");
        Intent resultIntent = new Intent(this.getApplicationContext(), LoadingActivity.class);
        resultIntent.putExtra("direct", 3);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(resultIntent);
    }
}
