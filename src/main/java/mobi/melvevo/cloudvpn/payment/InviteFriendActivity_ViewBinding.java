/*
 * Connects InviteFriendActivity's view fields to views in its layout and routes their clicks to
 * onViewClicked. The constructor looks up each view by id, casts it to the field's type and, for
 * the four clickable views, installs a listener that forwards the clicked view. It keeps those
 * four views so unbind can later detach their listeners. unbind nulls the activity's fields and
 * the listeners, and may run only once.
 */
package mobi.melvevo.cloudvpn.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.view.RecyclerViewEmptySupport;

public class InviteFriendActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks the bindings as already released.
     */
    private InviteFriendActivity target;

    private View viewSendCode;
    private View viewHowInvitesWork;
    private View viewCodeLayout;
    private View viewEnterCode;

    @UiThread
    public InviteFriendActivity_ViewBinding(final InviteFriendActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description when the id is missing from the layout, so
        // a layout edit that drops the view fails here instead of as a null field later.
        view = Utils.findRequiredView(source, R.id.invite_friend_send_code, "field 'inviteFriendSendCode' and method 'onViewClicked'");
        target.inviteFriendSendCode = Utils.castView(view, R.id.invite_friend_send_code, "field 'inviteFriendSendCode'", Button.class);
        viewSendCode = view;
        // The debouncing listener drops a repeat click that arrives before the previous one is
        // handled, so a double tap does not start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.inviteFriendListInvitedLoading = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_loading, "field 'inviteFriendListInvitedLoading'", ProgressBar.class);
        target.inviteFriendListInvited = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited, "field 'inviteFriendListInvited'", RecyclerViewEmptySupport.class);
        target.inviteFriendListInvitedNull = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_null, "field 'inviteFriendListInvitedNull'", TextView.class);
        target.inviteFriendCode = Utils.findRequiredViewAsType(source, R.id.invite_friend_code, "field 'inviteFriendCode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout' and method 'onViewClicked'");
        target.inviteFriendCodeLayout = Utils.castView(view, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout'", RelativeLayout.class);
        viewCodeLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode' and method 'onViewClicked'");
        target.inviteFriendEnterCode = Utils.castView(view, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode'", Button.class);
        viewEnterCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This view has a click handler but no field in the activity, so only viewHowInvitesWork
        // keeps a reference to it.
        view = Utils.findRequiredView(source, R.id.invite_friend_how_invites_work, "method 'onViewClicked'");
        viewHowInvitesWork = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InviteFriendActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inviteFriendSendCode = null;
        target.inviteFriendListInvitedLoading = null;
        target.inviteFriendListInvited = null;
        target.inviteFriendListInvitedNull = null;
        target.inviteFriendCode = null;
        target.inviteFriendCodeLayout = null;
        target.inviteFriendEnterCode = null;

        // Removing the listeners as well as clearing the fields leaves the views holding no
        // reference back to the activity.
        viewSendCode.setOnClickListener(null);
        viewSendCode = null;
        viewCodeLayout.setOnClickListener(null);
        viewCodeLayout = null;
        viewEnterCode.setOnClickListener(null);
        viewEnterCode = null;
        viewHowInvitesWork.setOnClickListener(null);
        viewHowInvitesWork = null;
    }
}
