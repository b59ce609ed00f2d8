/*
 * Shows the user's own invite code, lets them copy or share it or open a code-entry screen, and
 * lists the people they have referred. onCreate reads the code and any stored referrer from the
 * user manager, binds the views, attaches an empty adapter, then sends one encrypted GET request
 * whose outcome arrives through the RequestListener callbacks. requestStart shows the spinner;
 * requestSuccess or requestFail hide it and settle the list area. Every bound click goes through
 * onViewClicked.
 */
package mobi.melvevo.cloudvpn.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.List;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.database.referer.RefererData;
import mobi.melvevo.cloudvpn.database.referer.RefererDetail;
import mobi.melvevo.cloudvpn.database.referer.RefererObject;
import mobi.melvevo.cloudvpn.debug.DebugLog;
import mobi.melvevo.cloudvpn.request.Links;
import mobi.melvevo.cloudvpn.request.RequestLink;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.request.RequestStringGet;
import mobi.melvevo.cloudvpn.user.UserManager;
import mobi.melvevo.cloudvpn.view.RecyclerViewEmptySupport;

public class InviteFriendActivity extends AppCompatActivity implements RequestListener {

    Button inviteFriendSendCode;
    ProgressBar inviteFriendListInvitedLoading;
    RecyclerViewEmptySupport inviteFriendListInvited;
    TextView inviteFriendListInvitedNull;
    TextView inviteFriendCode;
    RelativeLayout inviteFriendCodeLayout;
    Button inviteFriendEnterCode;

    private UserManager userManager;
    private String code;
    private ListInviteFriendAdapter adapter;
    /**
     * The referrer code this user already entered, or null or empty when none; it changes the
     * enter-code button caption and is passed to the payment screen.
     */
    String sreferer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = CoreApp.getInstance().getUserManager();
        code = userManager.getUserDetail().getScode();

        setContentView(R.layout.acm_activity_invite_friend);
        // Fills the view fields above through the matching binding class, so it must run after
        // setContentView has created the views and before any field is touched.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.drawer_free_vip);

        inviteFriendCode.setText(code);

        sreferer = userManager.getUserDetail().getSreferer();

        // With a stored referrer the button shows it in mixed case instead of the default caption.
        if (sreferer != null && !sreferer.isEmpty()) {
            inviteFriendEnterCode.setAllCaps(false);
            inviteFriendEnterCode.setText(getString(R.string.button_exist_friend_code, sreferer));
        }

        adapter = new ListInviteFriendAdapter();
        // Gives the adapter an empty list at once; because no list existed yet, this first setData
        // sends no change notice.
        adapter.setData(null);
        inviteFriendListInvited.setEmptyView(inviteFriendListInvitedNull);
        inviteFriendListInvited.setAdapter(adapter);

        RequestLink requestLink = new RequestLink(Links.getLinkReferer());
        requestLink.buildEncrypt();
        // The callbacks never check the tag, since this is the only request this activity issues.
        RequestStringGet.newRequest(requestLink, false, "list_referer", this).request();
    }

    @Override
    public void requestStart(String tag) {
        inviteFriendListInvitedLoading.setVisibility(View.VISIBLE);
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.GONE);
    }

    @Override
    public void requestSuccess(String tag, String content) {
        inviteFriendListInvitedLoading.setVisibility(View.GONE);
        // The list itself stays hidden here; setData below then notifies the adapter, because
        // onCreate already gave it a list.
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.VISIBLE);

        // Only the first entry of the response data is read. A body of another shape, or a missing,
        // empty or differently typed entry, throws, gets logged, and leaves the list null. The
        // adapter turns that null into an empty list.
        List<RefererDetail> listDetails = null;
        try {
            RefererObject refererObject = new Gson().fromJson(content, RefererObject.class);
            listDetails = ((RefererData) refererObject.getData().get(0)).getData();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        adapter.setData(listDetails);
    }

    @Override
    public void requestFail(String tag, VolleyError error) {
        inviteFriendListInvitedLoading.setVisibility(View.GONE);
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.VISIBLE);
        // Reuses the empty-state text to report the failure; the adapter keeps whatever data it
        // had.
        inviteFriendListInvitedNull.setText(R.string.network_no_connection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Target of every click listener installed by the binding class; it dispatches on view id and
     * ignores ids not listed.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.invite_friend_send_code:
                sendCodeToFriend();
                break;
            case R.id.invite_friend_code_layout:
                copyToClipboard(code);
                break;
            case R.id.invite_friend_enter_code:
                goToEnterFriendCode();
                break;
            case R.id.invite_friend_how_invites_work:
                startActivity(new Intent(this, HowInvitesWork.class));
                break;
        }
    }

    private void goToEnterFriendCode() {
        Intent i = new Intent(this, PaymentActivity.class);
        i.setAction("show_dialog_enter_code");
        // Passes the stored referrer even when it is null or empty.
        i.putExtra("tag_sale_code", sreferer);
        startActivity(i);
    }

    private void copyToClipboard(String code) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Only the code text is copied; the clip label is a fixed string.
        ClipData clip = ClipData.newPlainText("label", code);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.invite_friend_code_copy, Toast.LENGTH_SHORT).show();
    }

    private void sendCodeToFriend() {
        String playStoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The template gets two arguments: the user's code, then a store link built from this
        // app's package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_template_invite, code, playStoreUrl));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
}
