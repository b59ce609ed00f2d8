/*
 * Connects NotificationActivity's three view fields to views found by id under the given root
 * view, and disconnects them again in unbind.
 */
package mobi.melvevo.cloudvpn.notification;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.view.RecyclerViewEmptySupport;

public class NotificationActivity_ViewBinding implements Unbinder {
    private NotificationActivity target;

    public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field if the id is missing or, for the
        // typed lookups, if the view has another class.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.listNotificationRecycleView = Utils.findRequiredViewAsType(source, R.id.list_notifications, "field 'listNotificationRecycleView'", RecyclerViewEmptySupport.class);
        target.emptyView = Utils.findRequiredView(source, R.id.list_empty, "field 'emptyView'");
    }

    @Override
    public void unbind() {
        NotificationActivity target = this.target;
        // unbind may run only once: a second call throws because the first one already set target
        // to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.listNotificationRecycleView = null;
        target.emptyView = null;
    }
}
