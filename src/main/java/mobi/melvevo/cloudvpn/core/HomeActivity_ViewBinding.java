/*
 * Ties the views of HomeActivity's layout to the activity's fields and sends clicks on five of
 * them to target.onClick. The constructor looks up each view by id inside source and casts it to
 * the field's type. The five clickable views are also kept in this object's own fields, because
 * unbind nulls the activity's fields before it detaches the click listeners. unbind undoes the
 * constructor's work and may succeed only once; a second call throws IllegalStateException.
 */
package mobi.melvevo.cloudvpn.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.melvevo.cloudvpn.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private HomeActivity target;

  /**
   * Same object as target.userDetail, kept here so unbind can still reach it after that field is
   * nulled.
   */
  private View viewUserDetail;

  private View viewServerDetail;

  private View viewConnect;

  private View viewDisconnect;

  private View viewChangeLocation;

  /**
   * Every findRequired call fails if its id is absent from source, and the quoted description
   * names the field in the error, so the layout must contain every id listed here.
   */
  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.tvUpgradeUser = Utils.findRequiredViewAsType(source, R.id.buy_vip_toolbar, "field 'tvUpgradeUser'", TextView.class);
    // This view is both a field and a click target, so it is looked up once, cast for the field,
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.user_detail, "field 'userDetail' and method 'onClick'");
    target.userDetail = Utils.castView(view, R.id.user_detail, "field 'userDetail'", TextView.class);
    viewUserDetail = view;
    // The debouncing listener drops a click that follows another too quickly; all five clickable
    // views forward to the one target.onClick, which must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.currentVPNFlag = Utils.findRequiredViewAsType(source, R.id.main_vpn_contry_flag, "field 'currentVPNFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.main_vpn_server_detail, "field 'currentVPN' and method 'onClick'");
    target.currentVPN = Utils.castView(view, R.id.main_vpn_server_detail, "field 'currentVPN'", TextView.class);
    viewServerDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.listAppRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_detail_list_apps, "field 'listAppRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.main_vpn_connect, "field 'connect' and method 'onClick'");
    target.connect = Utils.castView(view, R.id.main_vpn_connect, "field 'connect'", TextView.class);
    viewConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_vpn_disconnect, "field 'disconnect' and method 'onClick'");
    target.disconnect = Utils.castView(view, R.id.main_vpn_disconnect, "field 'disconnect'", TextView.class);
    viewDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mapImageView = Utils.findRequiredViewAsType(source, R.id.main_detail_map, "field 'mapImageView'", ImageView.class);
    target.locationImageView = Utils.findRequiredViewAsType(source, R.id.main_detail_map_country_position, "field 'locationImageView'", ImageView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.main_detail_location, "field 'locationTextView'", TextView.class);
    target.destinationTitle = Utils.findRequiredViewAsType(source, R.id.main_vpn_connect_destination, "field 'destinationTitle'", TextView.class);
    target.adsLayout = Utils.findRequiredViewAsType(source, R.id.adsLayout, "field 'adsLayout'", ViewGroup.class);
    // Bound only for its click: no activity field refers to it, so viewChangeLocation is the only
    // reference kept.
    view = Utils.findRequiredView(source, R.id.main_detail_change_location, "method 'onClick'");
    viewChangeLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Copying target to a local and then nulling the field makes a second unbind find null and
    // throw instead of nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvUpgradeUser = null;
    target.userDetail = null;
    target.currentVPNFlag = null;
    target.currentVPN = null;
    target.listAppRecyclerView = null;
    target.connect = null;
    target.disconnect = null;
    target.mapImageView = null;
    target.locationImageView = null;
    target.locationTextView = null;
    target.destinationTitle = null;
    target.adsLayout = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // target; this assumes the constructor finished, or these fields are still null.
    viewUserDetail.setOnClickListener(null);
    viewUserDetail = null;
    viewServerDetail.setOnClickListener(null);
    viewServerDetail = null;
    viewConnect.setOnClickListener(null);
    viewConnect = null;
    viewDisconnect.setOnClickListener(null);
    viewDisconnect = null;
    viewChangeLocation.setOnClickListener(null);
    viewChangeLocation = null;
  }
}
