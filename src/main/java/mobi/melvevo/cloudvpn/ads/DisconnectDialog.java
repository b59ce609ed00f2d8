/*
 * Drives an in-layout disconnect confirmation panel, which holds an optional medium-rectangle ad.
 * The constructor hides the panel, wires both buttons to this listener and adds an AdView to its
 * container. It asks for an ad only when the user is not VIP, and records the load outcome in
 * adState. showDisconnectDialog sets the ad's visibility from VIP status and adState before
 * revealing the panel. A click on either button hides the panel, and the accept button also stops
 * the service through Core.
 */
package mobi.melvevo.cloudvpn.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.shadowsocks.Core;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.user.UserManager;

public class DisconnectDialog implements View.OnClickListener{
    private HomeActivity mainActivity;
    private UserManager userManager;
    private View dialogDisconnectVPN;
    private TextView cancelButton;
    private TextView disconnectButton;
    private FrameLayout adContainter;
    private AdView adView;
    /**
     * 0 means no load result yet, 1 means loaded and 2 means failed; only the listener below moves
     * it past 0.
     */
    int adState;
    /**
     * Tracks visibility set by this class only, for callers such as back-press handling that ask
     * isDialogShowing.
     */
    private boolean isDialogShowing = false;

    public DisconnectDialog(HomeActivity mainActivity, UserManager userManager){
        this.mainActivity = mainActivity;
        this.userManager = userManager;
        dialogDisconnectVPN = mainActivity.findViewById(R.id.dialog_disconnect_vpn);
        dialogDisconnectVPN.setVisibility(View.GONE);
        cancelButton = dialogDisconnectVPN.findViewById(R.id.disconnect_cancel);
        disconnectButton = dialogDisconnectVPN.findViewById(R.id.disconnect_accept);
        cancelButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        adContainter = mainActivity.findViewById(R.id.adview_disconnect);

        adView = new AdView(mainActivity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(mainActivity.getString(R.string.admob_disconnect_rectangle_medium));
        adContainter.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adState = 1;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adState = 2;
            }
        });

        // Starts as "no result"; the listener set above changes it only when a load finishes, so
        // VIP users stay at 0 for good.
        adState = 0;
        if(!userManager.isVip()){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    public void showDisconnectDialog(){
        isDialogShowing = true;
        // When adState is 0 for a non-VIP user, neither branch runs and the AdView keeps its
        // current visibility. Example: the user opens the panel before the ad request returns, so
        // the AdView stays visible from when it was added.
        if(userManager.isVip() || adState == 2){
            adView.setVisibility(View.GONE);
        }else if(adState == 1){
            adView.setVisibility(View.VISIBLE);
        }
        dialogDisconnectVPN.setVisibility(View.VISIBLE);
    }

    public void dismissDisconnectDialog(){
        isDialogShowing = false;
        dialogDisconnectVPN.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The panel is hidden first for both buttons, so cancel needs no further action.
        dismissDisconnectDialog();
        switch (view.getId()){
            case R.id.disconnect_cancel:
                break;
            case R.id.disconnect_accept:
                Core.INSTANCE.stopService();
                break;
        }
    }

    public boolean isDialogShowing() {
        return isDialogShowing;
    }
}
