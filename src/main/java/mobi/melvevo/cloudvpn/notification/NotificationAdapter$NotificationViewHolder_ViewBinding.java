/*
 * Fills the five view fields of a NotificationAdapter row holder from the inflated row layout and
 * clears them again in unbind. The holder's constructor starts this lookup through
 * ButterKnife.bind.
 */
package mobi.melvevo.cloudvpn.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;

public class NotificationAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationAdapter.NotificationViewHolder target;

    /**
     * All five ids must exist in the row layout. A missing or wrongly typed view fails when the
     * holder is created, and the error names the field.
     */
    public NotificationAdapter$NotificationViewHolder_ViewBinding(NotificationAdapter.NotificationViewHolder target, View source) {
        this.target = target;

        target.iconNew = Utils.findRequiredViewAsType(source, R.id.item_notification_new, "field 'iconNew'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.item_notification_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.item_notification_subtitle, "field 'subtitle'", TextView.class);
        // entercodeLayout is looked up as a plain View because the adapter only toggles its
        // visibility.
        target.entercodeLayout = Utils.findRequiredView(source, R.id.item_notification_enter_code_layout, "field 'entercodeLayout'");
        target.entercode = Utils.findRequiredViewAsType(source, R.id.item_notification_enter_code, "field 'entercode'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationAdapter.NotificationViewHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconNew = null;
        target.title = null;
        target.subtitle = null;
        target.entercodeLayout = null;
        target.entercode = null;
    }
}
