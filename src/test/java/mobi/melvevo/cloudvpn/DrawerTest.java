/*
 * Exercises the home drawer and the screens it reaches, together with the tutorial's login button
 * and a notification list opened from a push. answerSignIn completes a Google sign-in by replying
 * to the activity's pending request for result with account extras; the tests then read the
 * resulting user from FirebaseAuth and UserManager. Starts are read one at a time from the
 * application's started-activity queue after the main looper idles, so every click consumes its
 * own entry in order. Feedback is verified through what the api server collected in api.feedbacks.
 */
package mobi.melvevo.cloudvpn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.database.notification.NotificationDetail;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.notification.NotificationActivity;
import mobi.melvevo.cloudvpn.payment.InviteFriendActivity;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.setting.FAQActivity;
import mobi.melvevo.cloudvpn.setting.FAQsFragment;
import mobi.melvevo.cloudvpn.setting.SettingsActivity;
import mobi.melvevo.cloudvpn.user.UserManager;
import mobi.melvevo.cloudvpn.util.FacebookUtil;

/** The home drawer: sign-in, links, feedback, FAQ and notifications. */
public class DrawerTest extends AppTest {

    private UserManager user() {
        return CoreApp.getInstance().getUserManager();
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Answers the Google sign-in screen that the activity started with the account u1. */
    private void answerSignIn(Activity activity) {
        // The sign-in start is recorded both as a request for result and in the application's
        // start queue; the queue entry is drained so that a later nextStarted does not return this
        // stale intent.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity(); // the same start, in the application's record
        // The reply carries the account's id, email, display name and id token in the extras the
        // sign-in handler reads.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("account_id", "u1").putExtra("account_email", "a@b.c")
                .putExtra("account_name", "Ann").putExtra("account_id_token", "t1"));
    }

    /**
     * Idles the main looper first so that posted click handlers have run, then returns the oldest
     * queued start, or null if nothing was started.
     */
    private Intent nextStarted() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInFromDrawerThenLogout() {
        user().disableShowTutorial();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        HomeActivity home = launch(awaitStarted(HomeActivity.class));
        // The code held before sign-in is kept so that the wait below also requires it to change,
        // meaning the account data has really been replaced before the drawer is checked.
        String deviceCode = user().getUserDetail().getScode();
        assertTrue(shown(home, R.id.drawer_login_button));

        home.findViewById(R.id.drawer_login_button).performClick();
        answerSignIn(home);
        idleUntil(() -> shown(home, R.id.drawer_user_detail_layout) && !user().getUserDetail().getScode().equals(deviceCode));
        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The stored token is "idtoken-u1", not the "t1" passed in the sign-in reply.
        assertEquals("idtoken-u1", user().getUserIdToken());
        assertEquals("Ann", ((TextView) home.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("a@b.c", ((TextView) home.findViewById(R.id.drawer_user_email)).getText().toString());
        assertTrue(shown(home, R.id.drawer_logout));
        assertFalse(shown(home, R.id.drawer_login_button));

        // Logout brings the login button back, hides the logout item and user details, and clears
        // FirebaseAuth's current user.
        home.findViewById(R.id.drawer_logout).performClick();
        idleUntil(() -> shown(home, R.id.drawer_login_button));
        assertFalse(shown(home, R.id.drawer_logout));
        assertFalse(shown(home, R.id.drawer_user_detail_layout));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void tutorialLoginButtonSignsInBeforeHome() {
        // Without disableShowTutorial, LoadingActivity shows the tutorial, and its login button
        // exists only after loading, hence the wait for the view.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleUntil(() -> loading.findViewById(R.id.tutorial_button_login) != null);
        loading.findViewById(R.id.tutorial_button_login).performClick();
        answerSignIn(loading);
        awaitStarted(HomeActivity.class);
        // Signing in from the tutorial stores the email and leaves the user data valid before home
        // opens.
        assertEquals("a@b.c", user().getUserEmail());
        assertTrue(user().isUserDataValid());
    }

    @Test
    public void drawerLinksStartTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_rate_us).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store page for the app's own package id.
        assertEquals("market://details?id=mobi.melvevo.cloudvpn", rate.getDataString());
        home.findViewById(R.id.drawer_like_us).performClick();
        assertEquals(FacebookUtil.getFacebookPageURL(home), nextStarted().getDataString());

        // The two arrays are parallel: the i-th drawer item must start the i-th screen.
        // nextStarted consumes one start per click, so an item that started nothing would yield
        // null there.
        int[] ids = {R.id.drawer_buy_vip, R.id.drawer_free_vip, R.id.drawer_notification,
                R.id.drawer_setting, R.id.drawer_faq};
        Class<?>[] screens = {PaymentActivity.class, InviteFriendActivity.class,
                NotificationActivity.class, SettingsActivity.class, FAQActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackChecksInputThenSends() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_improve).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView hint = dialog.findViewById(R.id.password_tut);
        EditText email = dialog.findViewById(R.id.email_recovery);
        EditText text = dialog.findViewById(R.id.feedback);
        View send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // An invalid email puts the invalid-email message in the hint and keeps the dialog open.
        email.setText("not-an-email");
        text.setText("Fast & good");
        send.performClick();
        assertEquals(home.getString(R.string.dialog_feedback_invalid_email), hint.getText().toString());
        assertTrue(dialog.isShowing() && hint.isShown());

        // A valid email with empty text shows a different message and still keeps the dialog open.
        email.setText("ann@example.com");
        text.setText("");
        send.performClick();
        assertEquals(home.getString(R.string.dialog_feedback_empty_pas), hint.getText().toString());
        assertTrue(dialog.isShowing());

        // The final text contains &, = and %, so the stored sdesc shows these characters arrive at
        // the server unchanged.
        text.setText("Fast & good = 100%");
        send.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(home.getString(R.string.dialog_feedback_success), ShadowToast.getTextOfLatestToast());
        // The success toast appears before the server has received anything, so the test waits for
        // the feedback to arrive; "source" is the app's package name.
        idleUntil(() -> !api.feedbacks.isEmpty());
        Map<String, String> sent = api.feedbacks.get(0);
        assertEquals("mobi.melvevo.cloudvpn", sent.get("source"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("Fast & good = 100%", sent.get("sdesc"));
    }

    @Test
    public void faqListsQuestionsAndShowsAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        FAQsFragment list = (FAQsFragment) faq.getFragmentManager().findFragmentById(R.id.faq_list);
        // The list holds 13 questions, so position 12 is the last one.
        assertEquals(13, list.getPreferenceScreen().getPreferenceCount());

        ListView listView = list.getView().findViewById(android.R.id.list);
        // Only the position matters to this click, so the view argument is null and the id is 0.
        listView.performItemClick(null, 12, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(faq, R.id.faq_detail));
        assertFalse(shown(faq, R.id.faq_list));
        assertEquals(faq.getString(R.string.faq_can_i_use_the_same_account_on_other_devices),
                ((TextView) faq.findViewById(R.id.fragment_detail_faq_title)).getText().toString());
        assertEquals(faq.getString(R.string.faq_can_i_use_the_same_account_on_other_devices_detail),
                ((TextView) faq.findViewById(R.id.fragment_detail_faq_detail)).getText().toString());

        // Back from the detail pane shows the list again instead of finishing the screen.
        faq.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(faq, R.id.faq_list));
        assertFalse(shown(faq, R.id.faq_detail));
        assertFalse(faq.isFinishing());
    }

    @Test
    public void pushOpensNotificationsWhereRowsActAndRefresh() throws Exception {
        user().disableShowTutorial();
        // Push extras for a type "2" notification with a sale code and an empty icon.
        Intent push = new Intent(app, LoadingActivity.class).putExtra("id", "7").putExtra("uuid", "n7")
                .putExtra("title", "Spring sale").putExtra("message", "20% off").putExtra("icon", "")
                .putExtra("appname", "app").putExtra("code", "SPRING20").putExtra("type", "2");
        // Launched with these extras and the tutorial disabled, LoadingActivity routes to
        // NotificationActivity instead of home.
        Robolectric.buildActivity(LoadingActivity.class, push).setup();
        NotificationActivity screen = launch(awaitStarted(NotificationActivity.class));
        RecyclerView list = screen.findViewById(R.id.list_notifications);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Spring sale", ((TextView) row.findViewById(R.id.item_notification_title)).getText().toString());
        assertTrue(row.findViewById(R.id.item_notification_new).isShown());

        // Clicking a type 2 row only marks it seen: the new marker hides, UserManager records it,
        // and nothing is started.
        row.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_notification_new).isShown());
        assertTrue(user().getListNotifications().get(0).isSeen());
        assertNull(nextStarted());

        // The row's enter-code button opens PaymentActivity with the enter-code action and the
        // notification's sale code.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_notification_enter_code).performClick();
        Intent enter = nextStarted();
        assertEquals(PaymentActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("show_dialog_enter_code", enter.getAction());
        assertEquals("SPRING20", enter.getStringExtra("tag_sale_code"));

        // A type 1 notification is added straight to UserManager and appears in the list only
        // after a refresh.
        NotificationDetail invite = new NotificationDetail();
        invite.setId(8);
        invite.setType(1);
        invite.setTitle("Invite friends");
        user().addNotification(invite);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_layout);
        // The spinner is set first so the check below shows the refresh clears it.
        swipe.setRefreshing(true);
        // The listener is read from SwipeRefreshLayout's private mListener by reflection, to
        // trigger a refresh without a swipe gesture.
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        shadowOf(getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        // The added notification now sits at position 0, and clicking it opens
        // InviteFriendActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(InviteFriendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
