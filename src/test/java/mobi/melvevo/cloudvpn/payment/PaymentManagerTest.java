/*
 * Checks PaymentManager against IabHelper's test hooks for owned purchases: billing setup, the
 * query of owned purchases, consumption of consumables and the purchase JSON it reports.
 * setupAndQuery builds a plain activity, starts setup and idles the main looper so the whole chain
 * of callbacks runs before the checks. Every callback appends a line to events, so the assertions
 * check both the order and the content of the reports. The pending flag and JSON captured at query
 * completion show which purchases still await consumption.
 */
package mobi.melvevo.cloudvpn.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.melvevo.cloudvpn.AppTest;
import mobi.melvevo.cloudvpn.util.IabHelper;
import mobi.melvevo.cloudvpn.util.Purchase;

/** Owned purchases after billing setup and query: consumed, valid, reported to the API. */
public class PaymentManagerTest extends AppTest {
    /**
     * Callback trace in call order; a test that sets up twice clears it in between.
     */
    private final List<String> events = new ArrayList<>();
    private PaymentManager manager;

    private String own(String sku) {
        // Order id and product id are both built from the sku, so each sku gives one distinct
        // order; the JSON is returned for comparison with getPurchasesJsonData.
        String json = "{\"orderId\":\"GPA." + sku + "\",\"productId\":\"mobi.melvevo.cloudvpn." + sku + "\"}";
        IabHelper.addOwnedPurchaseForTest(new Purchase("inapp", json, ""));
        return json;
    }

    private void setupAndQuery() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener reads manager, so the field must be assigned before the query completes.
        manager = new PaymentManager(activity, () -> { }, new OnPaymentListener() {
            public void onPaymentSetupCompleted() { }
            public void onPaymentSetupFailed(String message) { events.add("failed"); }
            public void onPaymentSuccess(Purchase purchase) { events.add("success"); }
            public void onPaymentQueryCompleted() {
                events.add("query pending=" + manager.isAnyPaymentInQuery() + " " + manager.getPurchasesJsonData());
            }
            public void onPaymentConsumeSuccess(Purchase purchase) { events.add("consumed " + purchase.getSku()); }
            public void onPaymentMessage(String message) { events.add(message); }
        });
        manager.setupPayment();
        // Idling the main looper runs whatever setup, query and consume work was posted to it, so
        // every event is recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isPaymentSetupCompleted() && manager.isPaymentDetailValid());
    }

    @Test
    public void ownedConsumableIsConsumedThenValid() {
        String json = own("consume_1_month");
        setupAndQuery();
        // At query time the consumable is still pending and missing from the JSON; the consume
        // event follows, and only afterwards does the purchase appear in the JSON with nothing
        // pending.
        assertEquals(List.of("query pending=true []", "consumed mobi.melvevo.cloudvpn.consume_1_month"), events);
        assertFalse(manager.isAnyPaymentInQuery());
        assertEquals("[" + json + "]", manager.getPurchasesJsonData());
        // A plain consumable must not count as a sale item.
        assertFalse(manager.containSaleItem());
    }

    @Test
    public void saleItemAndSubscription() {
        own("consume_3_month_sale20");
        setupAndQuery();
        assertTrue(manager.containSaleItem());

        events.clear();
        // Owned purchases are registered through static IabHelper hooks and survive between
        // setups, so they are cleared first; otherwise the sale item would still count.
        IabHelper.clearOwnedPurchasesForTest();
        String json = own("subscribe_monthly");
        setupAndQuery();
        // A subscription is not consumed: nothing is pending at query time, it is already in the
        // JSON and no consume event follows.
        assertEquals(List.of("query pending=false [" + json + "]"), events);
        assertFalse(manager.containSaleItem());
    }

    @Test
    public void nothingOwned() {
        setupAndQuery();
        // With nothing owned, the query reports nothing pending and an empty JSON array, and no
        // consume event is recorded.
        assertEquals(List.of("query pending=false []"), events);
    }
}
