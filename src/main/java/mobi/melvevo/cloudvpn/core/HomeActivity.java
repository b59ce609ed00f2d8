/*
 * Runs the main screen of a Shadowsocks-based VPN client. It binds the views, registers a service
 * connection whose state callbacks switch the connect and disconnect buttons and redraw a world
 * map with a location pin, and loads the server location list over HTTP. A successful load saves
 * the list to preferences, picks a current location and may start ConnectActivity at once. The
 * fields state, vpnData and currentLocation are shared by the service callbacks, the network
 * callbacks and the click handlers: the map and a connect tap need currentLocation, which the
 * first successful load sets. Ads are loaded and shown only for non-VIP users.
 */
package mobi.melvevo.cloudvpn.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.ShadowsocksConnection;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.bg.Executable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.WeakHashMap;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.ads.DisconnectDialog;
import mobi.melvevo.cloudvpn.database.ApplicationHelper;
import mobi.melvevo.cloudvpn.database.ApplicationObject;
import mobi.melvevo.cloudvpn.database.LocationObject;
import mobi.melvevo.cloudvpn.database.LocationObject.LocationDetail;
import mobi.melvevo.cloudvpn.database.VirtualLocation;
import mobi.melvevo.cloudvpn.debug.AppTracker;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.notification.IdleNotification;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.request.Links;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.request.RequestStringGet;
import mobi.melvevo.cloudvpn.util.ResourceUtil;
import mobi.melvevo.cloudvpn.util.StringUtils;
import mobi.melvevo.cloudvpn.util.TimerUtil;

/**
 * Acts as the Shadowsocks connection's client and listens to the app bar's collapse offset, which
 * fades the upgrade text in and out.
 */
public class HomeActivity extends BaseActivity implements ShadowsocksConnection.Interface,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Empty until a location load succeeds; then it holds the first group's server list, which
     * also backs the chooser dialog.
     */
    ArrayList<LocationDetail> vpnData = new ArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.map)
    ImageView mapImageView;
    @BindView(R.id.location)
    ImageView locationImageView;
    @BindView(R.id.locationText)
    TextView locationTextView;
    @BindView(R.id.main_vpn_destination_title)
    TextView destinationTitle;
    @BindView(R.id.main_vpn_current)
    TextView currentVPN;
    @BindView(R.id.main_vpn_current_flag)
    ImageView currentVPNFlag;
    @BindView(R.id.main_vpn_connect)
    TextView connect;
    @BindView(R.id.main_vpn_disconnect)
    TextView disconnect;
    @BindView(R.id.main_detail_userinfo)
    TextView userDetail;
    @BindView(R.id.ads_layout)
    ViewGroup adsLayout;
    @BindView(R.id.main_list_recyclerView)
    RecyclerView listAppRecyclerView;
    ListAppAdapter listAppAdapter;
    /**
     * Tracks whether the upgrade text was last faded in, so each crossing of the 0.9 threshold
     * animates once instead of on every scroll frame.
     */
    private boolean mIsTheTitleVisible = false;
    @BindView(R.id.main_tv_upgrade_user)
    TextView tvUpgradeUser;
    /**
     * Null until the first successful load picks a default; later set by the chooser dialog and
     * sent to ConnectActivity.
     */
    LocationDetail currentLocation;
    AdView adView;
    FragmentNavigationDrawer drawer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        // Starts as IDLE so that onResume's changeState call shows the connect button before the
        // service reports a real state.
        state = BaseService.IDLE;

        setContentView(R.layout.acm_activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(this);

        // setup navigation drawer
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }
        initDrawer();

        // A zero-length fade with fill-after hides the upgrade text at once, which matches
        // mIsTheTitleVisible being false.
        startAlphaAnimation(tvUpgradeUser, 0, View.INVISIBLE);

        // The ad view is built in code and added to its container here, but it only loads an ad in
        // requestAds, which runs for non-VIP users.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_main_rectangle_medium));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adsLayout.addView(adView);

        showListAppsByVPN();

        // Connecting is posted to the Core handler, so it runs after onCreate returns;
        // getConnection registers this activity's connection on first use.
        Core.INSTANCE.getHandler().post(() -> {
            DebugLog.e("Call connect");
            getConnection().connect();
        });

        loadLocation();
        disconnectDialog = new DisconnectDialog(this, userManager);
    }

    /**
     * Used by the disconnect button and by onBackPressed, so it has to exist before either can
     * fire.
     */
    DisconnectDialog disconnectDialog;

    /**
     * verticalOffset is zero or negative as the bar collapses, so abs gives 0..1 of the scroll
     * range. With a zero range, 0 / 0 gives NaN, which fails the 0.9 test, so the title stays
     * hidden.
     */
    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / maxScroll;

        // Example: a scroll range of 200 and an offset of -190 give 0.95, which is at least 0.9,
        // so the upgrade text fades in.
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * The visibility argument only picks the fade direction and never calls setVisibility;
     * fill-after keeps the final alpha, so a faded-out view still takes up layout space.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * At or above 0.9 of the collapse the text fades in, and below it the text fades out; the flag
     * check skips repeats in the same direction.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= 0.9f) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(tvUpgradeUser, 200, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(tvUpgradeUser, 200, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Shows the app list in a three-column grid. A tap on an item opens its detail dialog, while a
     * null item opens SettingsAllowedApps for a result, which onActivityResult adds to the
     * adapter.
     */
    private void showListAppsByVPN() {
        listAppAdapter = new ListAppAdapter(this, ApplicationHelper.getListApp(this));
        listAppAdapter.setListener(new ListAppAdapter.OnItemEvent() {
            @Override public void onClick(View v, int position) {
                ApplicationObject item = listAppAdapter.getItem(position);
                if (item == null) {
                    Intent intent = new Intent(HomeActivity.this, SettingsAllowedApps.class);
                    startActivityForResult(intent, REQUEST_CODE_ALLOWED_APPS);
                } else {
                    AppDetailDialog dialog = AppDetailDialog.newInstance(item);
                    dialog.show(getSupportFragmentManager(), null);
                }
            }

            @Override public void onLongClick(View v, int position) {

            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        listAppRecyclerView.setLayoutManager(gridLayoutManager);
        listAppRecyclerView.setAdapter(listAppAdapter);
    }

    /**
     * Service callbacks arrive from the service binder; stateChanged posts to the Core handler so
     * changeState touches views there. Traffic updates are ignored.
     */
    IShadowsocksServiceCallback serviceCallback = new IShadowsocksServiceCallback.Stub() {

        @Override
        public void stateChanged(int state, String app, String msg) {
            Core.INSTANCE.getHandler().post(() -> changeState(state));
        }

        @Override
        public void trafficUpdated(long profileId, TrafficStats stats) {

        }

        @Override
        public void trafficPersisted(long profileId) {

        }
    };

    @Override public IShadowsocksServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    /**
     * Looks up this activity in the shared WeakHashMap and creates and stores a connection on the
     * first call, so later calls get the same instance; the weak key lets the entry go once the
     * activity is collected.
     */
    @Override public ShadowsocksConnection getConnection() {
        WeakHashMap<ShadowsocksConnection.Interface, ShadowsocksConnection> connections =
                ShadowsocksConnection.Companion.getConnections();
        if (connections.containsKey(this)) {
            //noinspection ConstantConditions
            return connections.get(this);
        } else {
            ShadowsocksConnection connection = new ShadowsocksConnection(this);
            connections.put(this, connection);
            return connection;
        }
    }

    /**
     * Returning true asks the connection to watch the service binder, which leads to binderDied if
     * the service process dies.
     */
    @Override public boolean getListenForDeath() {
        return true;
    }

    /**
     * Applies the service's current state on bind; on RemoteException it only logs, and the views
     * keep their previous state.
     */
    @Override public void onServiceConnected(IShadowsocksService iShadowsocksService) {
        try {
            changeState(iShadowsocksService.getState());
        } catch (RemoteException e) {
            DebugLog.e("Error : " + Log.getStackTraceString(e));
        }
    }

    @Override public void onServiceDisconnected() {
        changeState(BaseService.IDLE);
    }

    /**
     * Recovers from a dead service by disconnecting, killing the running executables and
     * connecting again, in that order, on the Core handler.
     */
    @Override public void binderDied() {
        Core.INSTANCE.getHandler().post(() -> {
            getConnection().disconnect();
            Executable.INSTANCE.killAll();
            getConnection().connect();
        });
    }

    /**
     * Bandwidth listening is turned on in onStart and off in onStop, so it runs only while the
     * screen is visible.
     */
    @Override protected void onStart() {
        super.onStart();
        getConnection().setListeningForBandwidth(true);
    }

    @Override protected void onStop() {
        super.onStop();
        getConnection().setListeningForBandwidth(false);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        getConnection().disconnect();
        // Passing null removes every pending callback and message on the shared Core handler, not
        // only the ones this activity posted.
        Core.INSTANCE.getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Last state set by changeState; onResume applies it again because the views may be recreated.
     */
    int state;

    /**
     * Any state other than BaseService's five is stored but leaves the UI unchanged. Only CONNECTED
     * and STOPPED redraw the map.
     */
    final void changeState(int state) {
        this.state = state;
        switch (state) {
            case BaseService.IDLE:
                DebugLog.d("state : IDLE");
                connect.setVisibility(View.VISIBLE);
                disconnect.setVisibility(View.GONE);
                break;
            case BaseService.CONNECTING:
                DebugLog.d("state : CONNECTING");
                connect.setVisibility(View.GONE);
                disconnect.setVisibility(View.VISIBLE);
                break;
            case BaseService.CONNECTED:
                DebugLog.d("state : CONNECTED");
                connect.setVisibility(View.GONE);
                disconnect.setVisibility(View.VISIBLE);
                updateMap(state);
                break;
            case BaseService.STOPPING:
                DebugLog.d("state : STOPPING");
                connect.setVisibility(View.VISIBLE);
                disconnect.setVisibility(View.GONE);
                break;
            case BaseService.STOPPED:
                DebugLog.d("state : STOPPED");
                connect.setVisibility(View.VISIBLE);
                disconnect.setVisibility(View.GONE);
                // On STOPPED, the idle notification service is started with a stop-connect action
                // before the map is reset.
                startService(new Intent(this, IdleNotification.class)
                        .setAction("vn.app.vpnpro.notification.action.stopconnect"));
                updateMap(state);
                break;
            default:
                break;
        }
    }

    /**
     * Any state other than CONNECTED, or a missing location, resets the map to the not-detected
     * view.
     */
    private void updateMap(int state) {
        if (state == BaseService.CONNECTED && currentLocation != null) {
            // The map index and the pin coordinates come from the virtual location matching the
            // current country code; the pre-draw listener below reads the same location.
            VirtualLocation location = CoreApp.getLocation(currentLocation.getCountryShort());
            int mapResources = ResourceUtil.getMapFromLocationIndex(this, location.getMapindex());
            mapImageView.setImageResource(mapResources);

            locationTextView.setText(currentLocation.getCountryLong());

            // Waits for the next pre-draw pass so the map has been laid out and getWidth and
            // getHeight are not zero.
            mapImageView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override public boolean onPreDraw() {
                            // Remove after the first run so it doesn't fire forever
                            mapImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Get the width and height of the item from resources
                            int itemWidth = getResources().getDimensionPixelOffset(
                                    R.dimen.item_country_location_width);
                            int itemHeight = getResources().getDimensionPixelOffset(
                                    R.dimen.item_country_location_height);

                            // Calculate the margin left and top of map to position the pin
                            // on correct position in the map.
                            int marginLeft = (mapImageView.getWidth() * location.getX() / 800)
                                    - (itemWidth / 2);
                            // The full item height is subtracted so the pin's bottom edge sits on
                            // the point. Example: height 540 and y 100 give 135, and with
                            // itemHeight 48 the top margin is 87.
                            int marginTop = (mapImageView.getHeight() * location.getY() / 400)
                                    - itemHeight;

                            // Set setMargins for pin
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    itemWidth, itemHeight);
                            params.setMargins(marginLeft, marginTop, 0, 0);
                            locationImageView.setLayoutParams(params);
                            locationImageView.setVisibility(View.VISIBLE);
                            // Returning true lets the current draw go ahead with the new pin
                            // margins.
                            return true;
                        }
                    });
        } else {
            // Not connected, or no location loaded yet: the map, title and location text go back
            // to their defaults and the pin is hidden.
            destinationTitle.setText(R.string.main_vpn_connect_destination);
            locationTextView.setText(R.string.main_detail_localtion_not_detected);
            mapImageView.setImageResource(R.drawable.acm_background_wm_0);
            locationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads an ad only for non-VIP users. The container becomes visible when an ad loads, and a
     * failure is only logged. Each non-VIP pass through updateVipUserView starts a new load.
     */
    private void requestAds() {
        if (!userManager.isVip()) {
            DebugLog.d("requestAds");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    adsLayout.setVisibility(View.VISIBLE);
                }

                @Override public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    DebugLog.e(" onAdFailedToLoad - Code : " + errorCode);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * The drawer fragment comes from the inflated layout, so this must run after setContentView
     * and ButterKnife binding.
     */
    void initDrawer() {
        drawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(
                R.id.navigation_fragment);
        drawer.setUp(R.id.navigation_fragment, (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar);
    }

    /**
     * Fetches the location list with the tag "list_location" and a 30 second timeout. Start,
     * success and failure are routed to loadDataStart, loadDataSuccess and loadDataFail; a success
     * response is parsed as JSON into a LocationObject.
     */
    private void loadLocation() {
        RequestStringGet request =
                RequestStringGet.newRequest(Links.getLinkListLocation(), false, "list_location",
                        new RequestListener() {
                            @Override public void requestStart(String requestTag) {
                                loadDataStart();
                            }

                            @Override public void requestSuccess(String requestTag, String result) {
                                loadDataSuccess(new Gson().fromJson(result, LocationObject.class));
                            }

                            @Override public void requestFail(String requestTag, VolleyError error) {
                                loadDataFail(error.toString());
                            }
                        });
        request.timeout(30000);
        request.request();
    }

    /**
     * Refreshes the drawer's user view first. VIP users get the ads hidden and either the
     * subscription text (VIP type 2) or a days-left count; other users get an ad request, a
     * visible ad container and the buy-VIP text.
     */
    private void updateVipUserView() {
        DebugLog.d("updateVipUserView");
        drawer.updateUserView();

        if (userManager.isVip()) {
            // remove ads
            adsLayout.setVisibility(View.GONE);
            if (userManager.getVipType() == 2) {
                userDetail.setText(R.string.vip_user_detail_subscription);
            } else {
                userDetail.setText(getString(R.string.vip_user_detail, TimerUtil.daysLeft(
                        userManager)));
            }
        } else {
            requestAds();

            adsLayout.setVisibility(View.VISIBLE);
            updateTrafficCount(0);
            userDetail.setText(R.string.vpn_buy_vip);
        }
    }

    /**
     * The connect button stays disabled while loading and is enabled again only by
     * loadDataSuccess.
     */
    final void loadDataStart() {
        currentVPN.setText(R.string.my_main_activity_config_loading);
        currentVPNFlag.setImageResource(R.drawable.acm_ic_file_download_white_24dp);
        connect.setEnabled(false);
    }

    /**
     * A null result, a non-zero error, or an empty or missing list at either level is sent to the
     * failure path. Example: error 1 with valid data still fails. Only the first group's list is
     * used.
     */
    final void loadDataSuccess(LocationObject result) {
        if (result == null || result.getError() != 0 || result.getData() == null
                || result.getData().isEmpty() || result.getData().get(0).getData() == null
                || result.getData().get(0).getData().isEmpty()) {
            loadDataFail("fail");
            return;
        }

        vpnData = result.getData().get(0).getData();

        // The list is also stored as JSON under LIST_LOCATIONS in the app preferences.
        CoreApp.getInstance()
                .getPreferences()
                .edit()
                .putString("LIST_LOCATIONS", new Gson().toJson(vpnData))
                .apply();

        // Only the first successful load picks a location and may auto-connect; a reload after a
        // failure keeps whatever the user already chose.
        if (currentLocation == null) {
            locateLocation();
            updateMap(state);

            SharedPreferences pref = CoreApp.getInstance().getPreferences();
            // && binds tighter than ||, so the boot-completed preference or the auto_connect extra
            // connects whatever the country code is, while connect_when_app_start also needs a
            // non-empty country code. currentLocation is set here because the list was checked to
            // be non-empty.
            if ((!StringUtils.isEmpty(currentLocation.getCountryShort()) && pref.getBoolean("connect_when_app_start", false))
                    || pref.getBoolean("connect_when_boot_completed", false)
                    || getIntent().getBooleanExtra("auto_connect", false)) {
                connectVPN(currentLocation);
            }
        }
        // Replaces the retry listener that loadDataFail set, and lets connect taps through again.
        currentVPN.setOnClickListener(this::onClick);
        connect.setEnabled(true);
    }

    /**
     * Starts from the first non-VIP index and moves to any server whose country code equals the
     * last connected one; if several match, the last match wins. Example: [US vip, JP free, SG
     * free] with SG last gives index 2, and with no match gives 1. vpnData must not be empty.
     */
    public void locateLocation() {
        int defaultLocationId = getIndexLocationDefault();

        String lastConnectedLocation = CoreApp.getInstance()
                .getUserManager()
                .getLastConnectedLocation();
        for (int i = 0; i < vpnData.size(); i++) {
            if (vpnData.get(i).getCountryShort().equals(lastConnectedLocation)) {
                defaultLocationId = i;
            }
        }

        currentLocation = vpnData.get(defaultLocationId);
        currentVPN.setText(Html.fromHtml(
                getString(R.string.vpn_title, currentLocation.getCountryLong())));
        currentVPNFlag.setImageResource(
                ResourceUtil.getFlagFromCountryShort(this, currentLocation.getCountryShort()));
    }

    /**
     * Returns the index of the first server whose isvip is 0, or 0 when every server is VIP.
     */
    public int getIndexLocationDefault() {
        int index = 0;
        for (int i = 0; i < vpnData.size(); i++) {
            if (vpnData.get(i).getIsvip() == 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Does nothing without a list. A non-VIP user picking a VIP server is reset to the default
     * location and sent to payment; otherwise the choice updates the header and currentLocation,
     * but neither connects nor redraws the map.
     */
    void showSelectionLocation() {
        if (vpnData == null || vpnData.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(new ListServerAdapter(this, vpnData),
                (dialogInterface, i) -> {
                    if (!userManager.isVip() && vpnData.get(i).getIsvip() == 1) {
                        locateLocation();
                        buyorupdateVip();
                    } else {
                        currentVPN.setText(Html.fromHtml(
                                getString(R.string.vpn_title, vpnData.get(i).getCountryLong())));
                        currentVPNFlag.setImageResource(
                                ResourceUtil.getFlagFromCountryShort(this,
                                        vpnData.get(i).getCountryShort()));
                        currentLocation = vpnData.get(i);
                    }
                });
        builder.show();
    }

    /**
     * Turns the server header into a retry control: tapping it calls loadLocation again, and
     * connect stays disabled until a load succeeds.
     */
    final void loadDataFail(String message) {
        DebugLog.d("loadDataFail:" + message);
        currentVPN.setText(R.string.my_main_activity_config_loadfail);
        currentVPN.setOnClickListener(v -> loadLocation());
        currentVPNFlag.setImageResource(R.drawable.acm_ic_refresh_white_24dp);
        connect.setEnabled(false);
    }

    /**
     * Closes the drawer before handling any tap; any view id not listed here falls through to the
     * buy-VIP flow.
     */
    public void onClick(View v) {
        drawer.closeDrawer();
        switch (v.getId()) {
            case R.id.main_vpn_connect:
                AppTracker.trackerButton(this, "MainConnect");
                connectVPN(currentLocation);
                break;
            case R.id.main_vpn_disconnect:
                AppTracker.trackerButton(this, "MainDisconnect");
                disconnectDialog.showDisconnectDialog();
                break;
            case R.id.main_detail_change_location:
            case R.id.main_vpn_server_detail:
                showSelectionLocation();
                break;
            default:
                AppTracker.trackerButton(this, "BuyVip");
                buyorupdateVip();
                break;
        }
    }

    public void buyorupdateVip() {
        startActivity(new Intent(HomeActivity.this, PaymentActivity.class));
    }

    /**
     * ConnectActivity gets the country codes and VIP flag under the connect_profile action; its
     * result comes back with REQUEST_CODE_CONNECT. locationDetail must not be null.
     */
    public void connectVPN(LocationDetail locationDetail) {
        Intent intent = new Intent(HomeActivity.this, ConnectActivity.class);
        intent.setAction("connect_profile");
        intent.putExtra("countryShort", locationDetail.getCountryShort());
        intent.putExtra("countryLong", locationDetail.getCountryLong());
        intent.putExtra("isvip", locationDetail.getIsvip());
        startActivityForResult(intent, REQUEST_CODE_CONNECT);
    }

    /**
     * Applies the stored state again and refreshes the VIP view unless sign-in or a user data
     * fetch is running; those flows call updateVipUserView when they finish.
     */
    @Override protected void onResume() {
        DebugLog.d("onResume");
        super.onResume();

        changeState(state);

        if (!isUserAuthenticating && !isFetchingUserData) {
            updateVipUserView();
        }
    }

    /**
     * Request codes for startActivityForResult; onActivityResult tells the two results apart with
     * them.
     */
    static final int REQUEST_CODE_ALLOWED_APPS = 15;
    static final int REQUEST_CODE_CONNECT = 33;

    /**
     * An OK result from allowed apps reads the id extra (0 if it is missing) and adds that app to
     * the grid if it is found. An OK result from ConnectActivity opens the location chooser again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d(
                "onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALLOWED_APPS && resultCode == Activity.RESULT_OK) {
            ApplicationObject applicationObject =
                    ApplicationHelper.getApp(this, data.getLongExtra("id", 0));
            if (applicationObject != null) {
                listAppAdapter.addItem(applicationObject);
            }
        } else if (requestCode == REQUEST_CODE_CONNECT && resultCode == Activity.RESULT_OK
                && vpnData != null) {
            showSelectionLocation();
        }
    }

    /**
     * Back closes an open disconnect dialog first, and leaves the screen only when none is
     * showing.
     */
    @Override public void onBackPressed() {
        if (disconnectDialog.isDialogShowing()) {
            disconnectDialog.dismissDisconnectDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The token argument is not used; user data is requested with the ID token stored in
     * userManager.
     */
    @Override public void googleSignInCompleted(String token) {
        DebugLog.d("googleSignInCompleted");
        requestUserData(userManager.getUserIdToken(), null, null);
    }

    /**
     * Fetch success, authentication failure and cleared user data all redraw the VIP view from
     * userManager.
     */
    @Override public void onFetchUserDataCompleted() {
        DebugLog.d("onFetchUserDataCompleted");
        updateVipUserView();
    }

    @Override public void onAuthenticationFail(String message) {
        DebugLog.d("onAuthenticationFail : " + message);
        updateVipUserView();
    }

    /**
     * Shows a retry-or-exit dialog unless the activity is finishing. Retry requests user data
     * again with the stored token, and exit finishes this activity. Any exception while building
     * or showing the dialog is logged.
     */
    @Override public void onFetchUserDataFailed(String message) {
        DebugLog.d("onFetchUserDataFailed : " + message);
        try {
            if (!isFinishing()) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.button_try_again, (dialog, which) -> {
                    requestUserData(userManager.getUserIdToken(), null, null);
                });
                builder.setNegativeButton(R.string.button_exit_app, (dialog, which) -> {
                    HomeActivity.this.finish();
                });
                builder.show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override public void onUserDataCleared() {
        DebugLog.d("onClearAuthenticationUser");
        updateVipUserView();
    }

    private void updateTrafficCount(long trafficUsage) {
    }
}
