/*
 * Shows the user's notifications in a list read from UserManager and reacts to taps that
 * NotificationAdapter passes up through NotificationClickListener. Pull-to-refresh and a
 * successful request both reload the list from UserManager into the same adapter. Every tap first
 * marks the item seen, so its row can be redrawn without the new badge, and then moves to the
 * matching screen.
 */
package mobi.melvevo.cloudvpn.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import mobi.melvevo.cloudvpn.R;
import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;
import mobi.melvevo.cloudvpn.payment.InviteFriendActivity;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.request.RequestListener;
import mobi.melvevo.cloudvpn.user.UserManager;
import mobi.melvevo.cloudvpn.view.RecyclerViewEmptySupport;

public class NotificationActivity extends AppCompatActivity implements RequestListener, NotificationClickListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.list_notifications)
    RecyclerViewEmptySupport listNotificationRecycleView;
    @BindView(R.id.list_empty)
    View emptyView;

    UserManager userManager;
    NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = CoreApp.getInstance().getUserManager();

        setContentView(R.layout.acm_activity_notifications);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.drawer_notification);

        listNotificationRecycleView.setEmptyView(emptyView);

        // The listener reads the adapter field when a refresh happens, so the adapter assigned a
        // few lines below is in place by then. A refresh reloads the list from UserManager and
        // stops the spinner at once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.setNewData(userManager.getListNotifications());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        listNotificationRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new NotificationAdapter(this, userManager.getListNotifications(), this);
        listNotificationRecycleView.setAdapter(adapter);
    }

    @Override
    public void requestStart(String tag) {

    }

    /**
     * The new data is read back from UserManager rather than parsed from the response string.
     */
    @Override
    public void requestSuccess(String tag, String s) {
        swipeRefreshLayout.setRefreshing(false);
        adapter.setNewData(userManager.getListNotifications());
    }

    /**
     * On failure only the spinner is stopped, and the current list stays on screen.
     */
    @Override
    public void requestFail(String tag, VolleyError volleyError) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The row is redrawn only when addSeenNotification reports a change, so tapping an item that
     * was already seen does not rebind it. The code travels to PaymentActivity as the
     * "tag_sale_code" extra, together with the "show_dialog_enter_code" action.
     */
    @Override
    public void onEnterCode(View v, int position) {
        Intent intent = new Intent(this, PaymentActivity.class);
        NotificationDetail notificationDetail = adapter.getItemAtPosition(position);
        if (userManager.addSeenNotification(notificationDetail)) {
            adapter.notifyItemChanged(position);
        }
        intent.setAction("show_dialog_enter_code");
        intent.putExtra("tag_sale_code", notificationDetail.getCode());
        startActivity(intent);
    }

    /**
     * Marks the item seen in the same way as onEnterCode. For other types the tap only updates the
     * badge.
     */
    @Override
    public void onItemNotificationClick(View v, int position) {
        NotificationDetail notificationDetail = adapter.getItemAtPosition(position);
        if (userManager.addSeenNotification(notificationDetail)) {
            adapter.notifyItemChanged(position);
        }
        // type 1 is an invite-friend notification
        if (notificationDetail.getType() == 1) {
            startActivity(new Intent(this, InviteFriendActivity.class));
        }
    }

    /**
     * The up arrow closes the screen, and the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
