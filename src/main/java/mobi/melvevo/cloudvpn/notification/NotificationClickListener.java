/*
 * Receives taps on notification rows and their enter-code buttons, with the adapter positions.
 */
package mobi.melvevo.cloudvpn.notification;

import android.view.View;

public interface NotificationClickListener {
    void onEnterCode (View clickedView, int position);

    void onItemNotificationClick (View clickedView, int position);
}
