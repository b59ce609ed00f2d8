/*
 * Fills a FriendViewHodler's three text fields from a row view and clears them on unbind. Each
 * lookup throws if the row layout lacks its id, and a second unbind throws because target is
 * already null.
 */
package mobi.melvevo.cloudvpn.payment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.payment.ListInviteFriendAdapter.FriendViewHodler;

public class ListInviteFriendAdapter$FriendViewHodler_ViewBinding implements Unbinder {
    private FriendViewHodler target;

    @UiThread
    public ListInviteFriendAdapter$FriendViewHodler_ViewBinding(FriendViewHodler target, View source) {
        this.target = target;

        target.detail = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_detail, "field 'detail'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_time, "field 'time'", TextView.class);
        target.index = Utils.findRequiredViewAsType(source, R.id.item_friend_invited_index, "field 'index'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FriendViewHodler target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detail = null;
        target.time = null;
        target.index = null;
    }
}
