/*
 * Navigation drawer fragment for HomeActivity. A single click handler routes each row to a screen,
 * dialog or external page, and most rows then close the drawer; the login and logout rows call the
 * activity's Google sign-in and sign-out instead. The activity must call setUp before closeDrawer
 * is used, because setUp assigns the drawer layout and container view. updateUserView and the
 * loading helpers switch between a spinner and the user block, filling in the name and email from
 * the activity's UserManager when the user is logged in.
 */
package mobi.melvevo.cloudvpn.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.debug.AppTracker;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.dialog.DialogFeedback;
import mobi.melvevo.cloudvpn.notification.NotificationActivity;
import mobi.melvevo.cloudvpn.payment.InviteFriendActivity;
import mobi.melvevo.cloudvpn.setting.FAQActivity;
import mobi.melvevo.cloudvpn.setting.SettingsActivity;
import mobi.melvevo.cloudvpn.util.FacebookUtil;

public class FragmentNavigationDrawer extends Fragment implements View.OnClickListener {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View mFragmentContainerView;
    private HomeActivity activity;
    private SharedPreferences preferences;

    private View buyVipView;

    private TextView userName;
    private TextView userEmail;
    private ImageView userAvatar;

    private View buttonLogout;
    private View buttonLogin;
    private View userDetailLayout;

    private int REQUESTCODE_INVITE_FRIEND = 65;

    public FragmentNavigationDrawer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires a HomeActivity host; any other activity makes it throw
        // ClassCastException.
        activity = (HomeActivity) getActivity();
        preferences = CoreApp.getInstance().getPreferences();
        View v = inflater.inflate(R.layout.acm_fragment_navigation_drawer, container, false);
        // Fills userLayout and userLoading; the loading and update methods below rely on this
        // having run.
        ButterKnife.bind(this, v);

        buyVipView = v.findViewById(R.id.drawer_buy_vip);
        buyVipView.setOnClickListener(this);

        v.findViewById(R.id.drawer_free_vip).setOnClickListener(this);

        v.findViewById(R.id.drawer_notification).setOnClickListener(this);

        v.findViewById(R.id.drawer_improve).setOnClickListener(this);

        v.findViewById(R.id.drawer_rate_us).setOnClickListener(this);

        v.findViewById(R.id.drawer_like_us).setOnClickListener(this);

        v.findViewById(R.id.drawer_setting).setOnClickListener(this);

        v.findViewById(R.id.drawer_faq).setOnClickListener(this);

        userDetailLayout = v.findViewById(R.id.drawer_user_detail_layout);
        userName = v.findViewById(R.id.drawer_user_name);
        userEmail = v.findViewById(R.id.drawer_user_email);
        userAvatar = v.findViewById(R.id.drawer_user_avatar);

        buttonLogin = v.findViewById(R.id.drawer_login_button);
        buttonLogin.setOnClickListener(this);
        buttonLogout = v.findViewById(R.id.drawer_logout);
        buttonLogout.setOnClickListener(this);

        return v;
    }

    /**
     * Both bound fields stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.drawer_user_layout)
    View userLayout;

    @BindView(R.id.drawer_user_loading)
    View userLoading;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the login row is tapped, so the spinner shows until updateUserView swaps the
     * views back.
     */
    public void startLoadingUserView() {
        userLayout.setVisibility(View.GONE);
        userLoading.setVisibility(View.VISIBLE);
    }

    public void finishLoadingUserView() {
        userLayout.setVisibility(View.VISIBLE);
        userLoading.setVisibility(View.GONE);
    }

    /**
     * Always hides the spinner first. It then shows either the user details with a logout button
     * or only the login button.
     */
    public void updateUserView() {
        DebugLog.d("");
        finishLoadingUserView();
        if (activity.userManager.isLogin()) {
            userDetailLayout.setVisibility(View.VISIBLE);

            buttonLogin.setVisibility(View.GONE);
            buttonLogout.setVisibility(View.VISIBLE);
            userName.setText(activity.userManager.getUserName());
            userEmail.setText(activity.userManager.getUserEmail());
        } else {
            userDetailLayout.setVisibility(View.GONE);
            buttonLogin.setVisibility(View.VISIBLE);
            buttonLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        String appPackageName = getActivity().getApplicationContext().getPackageName();
        switch (v.getId()) {
            case R.id.drawer_setting:
                startActivity(new Intent(activity, SettingsActivity.class));
                closeDrawer();
                break;
            case R.id.drawer_rate_us:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                closeDrawer();
                break;
            case R.id.drawer_like_us:
                startFacebookPage();
                closeDrawer();
                break;
            case R.id.drawer_buy_vip:
                AppTracker.trackerButton(activity, "BuyVip");
                activity.buyorupdateVip();
                closeDrawer();
                break;
            case R.id.drawer_free_vip:
                startActivity(new Intent(activity, InviteFriendActivity.class));
                closeDrawer();
                break;
            case R.id.drawer_faq:
                Intent intent = new Intent(activity, FAQActivity.class);
                activity.startActivity(intent);
                closeDrawer();
                break;
            case R.id.drawer_improve:
                AppTracker.trackerButton(activity, "DrawerImprove");
                new DialogFeedback().show(activity.getSupportFragmentManager(), null);
                closeDrawer();
                break;
            // The drawer stays open so the user sees the spinner while sign-in runs.
            case R.id.drawer_login_button:
                AppTracker.trackerButton(activity, "DrawerLogin");
                activity.signInGoogle();
                startLoadingUserView();
                break;
            // The drawer neither closes nor shows the spinner here; the view changes when
            // updateUserView is next called.
            case R.id.drawer_logout:
                AppTracker.trackerButton(activity, "DrawerLogout");
                activity.signOutGoogle();
                break;
            case R.id.drawer_notification:
                startActivity(new Intent(activity, NotificationActivity.class));
                closeDrawer();
            default:
                break;
        }
    }

    /**
     * Any failure to build or open the page URL is logged instead of crashing the click.
     */
    private void startFacebookPage() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(FacebookUtil.getFacebookPageURL(activity)));
            startActivity(i);
        } catch (Exception e) {
            DebugLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Depends on setUp having assigned drawerLayout and mFragmentContainerView.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Finds the drawer container in the activity layout and ties the drawer to the toolbar's
     * toggle icon, using app_name for both accessibility strings. syncState matches the icon to
     * the drawer's current open or closed state.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(activity, this.drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }
        };

        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

}
