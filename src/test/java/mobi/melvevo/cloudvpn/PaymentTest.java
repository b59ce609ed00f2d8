/*
 * Drives the payment and invite screens through Robolectric and checks both what the user sees and
 * what UserManager stores. Helpers read text and visibility by view id from a window's decor view,
 * and find the promotion-code dialog by its fragment tag. The payment tests build PaymentActivity
 * and pass a condition to idleUntil until asynchronous work shows its result. The invite tests
 * first call loadUser so the API knows a user, and invitedFriendIsListed sets the ANDROID_ID
 * setting to act as a second device, then sets it back. User state is always read through the
 * CoreApp singleton's UserManager, so it carries across activities within a test.
 */
package mobi.melvevo.cloudvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import mobi.melvevo.cloudvpn.core.CoreApp;
import mobi.melvevo.cloudvpn.core.HomeActivity;
import mobi.melvevo.cloudvpn.loading.LoadingActivity;
import mobi.melvevo.cloudvpn.payment.HowInvitesWork;
import mobi.melvevo.cloudvpn.payment.InviteFriendActivity;
import mobi.melvevo.cloudvpn.payment.PaymentActivity;
import mobi.melvevo.cloudvpn.user.UserManager;
import mobi.melvevo.cloudvpn.util.IabHelper;
import mobi.melvevo.cloudvpn.util.Purchase;
import mobi.melvevo.cloudvpn.util.TimerUtil;

/** The payment screen (promotion codes, a purchase) and inviting friends. */
public class PaymentTest extends AppTest {

    /**
     * Looks the manager up on each call instead of caching it, so every check reads the instance
     * CoreApp holds at that moment.
     */
    private UserManager user() {
        return CoreApp.getInstance().getUserManager();
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass; an id not found in the tree
     * throws a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks only this view's own flag, not its ancestors', so unlike isShown a view inside a
     * hidden parent still counts as shown.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null while no fragment with this tag is attached, which the tests use both to wait
     * for the dialog to open and to check that it closed.
     */
    private static Fragment codeDialog(PaymentActivity payment) {
        return payment.getSupportFragmentManager().findFragmentByTag("promotion_code");
    }

    /** Types the code into the open dialog and applies it; returns the dialog. */
    private static Fragment applyInDialog(PaymentActivity payment, String code) {
        // requireView throws if the dialog has no view yet, so every caller first waits for
        // codeDialog to be non-null.
        Fragment fragment = codeDialog(payment);
        View dialog = fragment.requireView();
        ((EditText) dialog.findViewById(R.id.dialog_enter_promo_code_edittext_enter_code)).setText(code);
        dialog.findViewById(R.id.dialog_enter_promo_code_button_apply).performClick();
        // The returned fragment lets a caller tell this dialog apart from one opened later.
        return fragment;
    }

    @Test
    public void pricesBuyUnpaidAndPromotionCodes() {
        // setup() runs create, start, resume and visible, so the layout exists before the decor
        // view is read.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        View root = payment.getWindow().getDecorView();
        // Prices arrive asynchronously; the list item being shown marks the end of loading, after
        // which the setup view must be hidden.
        idleUntil(() -> shown(root, R.id.payment_list_item));
        assertFalse(shown(root, R.id.payment_setup));
        assertEquals("$2.99", text(root, R.id.payment_item_one_month_cost));
        assertEquals("$1.99", text(root, R.id.payment_subscription_monthly_cost));
        assertEquals("$6.99", text(root, R.id.payment_item_three_month_cost));
        assertTrue(shown(root, R.id.payment_free_user_tut));
        assertTrue(shown(root, R.id.payment_user_layout_login));
        assertFalse(shown(root, R.id.payment_sale_code_layout));

        root.findViewById(R.id.payment_item_one_month_cost_per_month).performClick();
        // The buy click ends in a toast starting with "Error purchasing", and the user stays
        // without VIP.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(user().isVip());

        root.findViewById(R.id.payment_enter_code).performClick();
        idleUntil(() -> codeDialog(payment) != null);
        applyInDialog(payment, "SPRING20");
        // A valid code closes the dialog and shows the sale layout, so the wait targets the layout
        // and the next line checks the dialog is gone.
        idleUntil(() -> shown(root, R.id.payment_sale_code_layout));
        assertNull(codeDialog(payment));
        assertTrue(shown(root, R.id.payment_item_one_month_sale_off));
        assertTrue(shown(root, R.id.payment_item_three_month_sale_off));
        // The sale prices are 80% of the defaults to the cent: 2.99 × 0.8 = 2.392 gives $2.39, and
        // 6.99 × 0.8 = 5.592 gives $5.59.
        assertEquals("$2.39", text(root, R.id.payment_item_one_month_cost));
        assertEquals("$5.59", text(root, R.id.payment_item_three_month_cost));
        TextView oldPrice = root.findViewById(R.id.payment_item_one_month_default_cost);
        assertEquals("$2.99", oldPrice.getText().toString());
        // The old price must be both shown on screen and drawn with the strike-through paint flag.
        assertTrue(oldPrice.isShown() && (oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("SPRING20", user().getCurrentPromoCode());

        // Clearing the log first makes the wait below match only messages from this second
        // purchase.
        ShadowLog.clear();
        root.findViewById(R.id.payment_item_one_month_cost_per_month).performClick();
        // With a code applied, the buy goes through the sale product, seen in IabHelper's log
        // line.
        idleUntil(() -> ShadowLog.getLogsForTag("IabHelper").stream()
                .anyMatch(l -> l.msg.contains("consume_1_month_sale20 ends as cancelled")));

        root.findViewById(R.id.payment_enter_code).performClick();
        idleUntil(() -> codeDialog(payment) != null);
        Fragment first = applyInDialog(payment, "NOSUCHCODE");
        // An invalid code dismisses the dialog and opens a new one, so the wait requires a
        // fragment other than the first.
        idleUntil(() -> codeDialog(payment) != null && codeDialog(payment) != first);
        TextInputLayout layout = codeDialog(payment).requireView()
                .findViewById(R.id.dialog_enter_promo_code_layout_enter_code);
        // getError returns a CharSequence; valueOf compares it as text and would give "null" if no
        // error were set.
        assertEquals("This code is not valid", String.valueOf(layout.getError()));
        assertEquals("NOSUCHCODE", layout.getEditText().getText().toString());
        // The sale layout stays shown because the earlier valid code remains applied.
        assertTrue(shown(root, R.id.payment_sale_code_layout));
    }

    @Test
    public void enterCodeActionOpensDialogPrefilled() {
        // The action and the extra together make PaymentActivity open the code dialog at start
        // with the extra's code already in the field.
        Intent intent = new Intent(app, PaymentActivity.class)
                .setAction("show_dialog_enter_code").putExtra("tag_sale_code", "SPRING20");
        PaymentActivity payment = launch(intent);
        idleUntil(() -> codeDialog(payment) != null);
        EditText edit = codeDialog(payment).requireView()
                .findViewById(R.id.dialog_enter_promo_code_edittext_enter_code);
        assertEquals("SPRING20", edit.getText().toString());
    }

    @Test
    public void ownedPurchaseIsConsumedAndExtendsVip() {
        // The purchase is registered before the activity starts, so the screen finds it while
        // loading; its JSON names the consume_1_month product.
        IabHelper.addOwnedPurchaseForTest(new Purchase("inapp", "{\"orderId\":\"o1\","
                + "\"packageName\":\"mobi.melvevo.cloudvpn\",\"productId\":\"mobi.melvevo.cloudvpn.consume_1_month\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"t\"}", ""));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        View root = payment.getWindow().getDecorView();
        // The VIP line appears only after the owned item has been handled; the one-month product
        // gives 30 days.
        idleUntil(() -> shown(root, R.id.payment_vip_left));
        assertTrue(user().isVip());
        assertEquals("VIP: 30 days left", text(root, R.id.payment_vip_left));
        assertFalse(shown(root, R.id.payment_free_user_tut));
    }

    /** Runs the start as a returning user so that the API knows this device's user. */
    private String loadUser() {
        // With the tutorial disabled, the start reaches HomeActivity without a button press.
        user().disableShowTutorial();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        awaitStarted(HomeActivity.class);
        // The returned scode is the code the invite screen displays and a friend applies.
        return user().getUserDetail().getScode();
    }

    @Test
    public void inviteScreenShowsCodeAndLinks() {
        String code = loadUser();
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        View root = invite.getWindow().getDecorView();
        // The code is read from the stored user detail at once, without a wait.
        assertEquals(code, text(root, R.id.invite_friend_code));
        // Waits for loading to end as well as for the empty view, so the call below does not race
        // the real list answer.
        idleUntil(() -> shown(root, R.id.invite_friend_list_invited_null)
                && !shown(root, R.id.invite_friend_list_invited_loading));
        // An answer of another shape leaves the list empty too.
        invite.requestSuccess("list_referer", "{\"error\":1,\"data\":\"Server busy\"}");
        assertTrue(shown(root, R.id.invite_friend_list_invited_null));

        // Tapping the code copies it as the clipboard's primary clip.
        root.findViewById(R.id.invite_friend_code_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Runs the work the click queued on the main looper before the next click.
        shadowOf(getMainLooper()).idle();

        root.findViewById(R.id.invite_friend_enter_code).performClick();
        // The enter-code button opens PaymentActivity with the action that shows the code dialog,
        // as in enterCodeActionOpensDialogPrefilled.
        assertEquals("show_dialog_enter_code", awaitStarted(PaymentActivity.class).getAction());
        root.findViewById(R.id.invite_friend_how_invites_work).performClick();
        awaitStarted(HowInvitesWork.class);
    }

    @Test
    public void invitedFriendIsListed() {
        String code = loadUser();
        // The real device id is kept so the inviting user can be restored later.
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A second device applies this user's invite code through the payment screen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "friend-device");
        PaymentActivity friend = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        friend.applyCode(code, true);
        // Once the code is applied, user() holds the friend's new user, whose sreferer is the
        // inviter's code.
        idleUntil(() -> code.equals(user().getUserDetail().getSreferer()));
        // The friend gets its own scode, distinct from the inviter's.
        assertNotEquals(code, user().getUserDetail().getScode());
        assertEquals(7, TimerUtil.daysLeft(user())); // the invite's VIP days, for both users

        // Restoring the id makes the API see the inviter again when the invite list loads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        RecyclerView list = invite.findViewById(R.id.invite_friend_list_invited);
        // The adapter must hold exactly the one friend, and the list itself must be on screen.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.isShown());
        assertFalse(shown(invite.getWindow().getDecorView(), R.id.invite_friend_list_invited_null));
        // Loading as the inviter again shows that the invite's 7 VIP days reached that user too.
        loadUser();
        assertEquals(code, user().getUserDetail().getScode());
        assertEquals(7, TimerUtil.daysLeft(user()));
    }
}
