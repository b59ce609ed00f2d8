/*
 * Binder for the drawer fragment: its constructor assigns userLayout and userLoading from the
 * inflated view, and unbind sets both back to null.
 */
package mobi.melvevo.cloudvpn.core;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;

public class FragmentNavigationDrawer_ViewBinding implements Unbinder {
    private FragmentNavigationDrawer target;

    @UiThread
    public FragmentNavigationDrawer_ViewBinding(FragmentNavigationDrawer target, View source) {
        this.target = target;

        target.userLayout = Utils.findRequiredView(source, R.id.drawer_user_layout, "field 'userLayout'");
        target.userLoading = Utils.findRequiredView(source, R.id.drawer_user_loading, "field 'userLoading'");
    }

    @Override
    public void unbind() {
        FragmentNavigationDrawer target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userLayout = null;
        target.userLoading = null;
    }
}
