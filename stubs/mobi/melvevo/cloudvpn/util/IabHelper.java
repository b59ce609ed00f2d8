// Stand-in for the Play in-app billing helper: no store here; it answers unpaid.
package mobi.melvevo.cloudvpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing helper without a store. Setup succeeds; an inventory query lists details for every SKU
 * asked (prices from PRICES) and no purchase unless a test added one with addOwnedPurchaseForTest;
 * every purchase flow ends as a cancelled one does; consuming succeeds only for an owned purchase.
 * All results come later on the main looper, never inside the call. One async operation runs at
 * a time: starting another before the first's result is delivered throws
 * IabAsyncInProgressException. The flag is cleared just before the listener runs, so a listener
 * may start the next operation.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final String SKU_PREFIX = "mobi.melvevo.cloudvpn.";
    private static final String UNKNOWN_PRICE = "$0.99";

    /** Stand-in price list: SKU -> {price, title}. */
    private static final Map<String, String[]> PRICES = new HashMap<>();

    static {
        PRICES.put(SKU_PREFIX + "consume_1_month", new String[]{"$2.99", "1 month"});
        PRICES.put(SKU_PREFIX + "consume_1_month_sale20", new String[]{"$2.39", "1 month (20% off)"});
        PRICES.put(SKU_PREFIX + "consume_1_month_sale50", new String[]{"$1.49", "1 month (50% off)"});
        PRICES.put(SKU_PREFIX + "consume_3_month", new String[]{"$6.99", "3 months"});
        PRICES.put(SKU_PREFIX + "consume_3_month_sale20", new String[]{"$5.59", "3 months (20% off)"});
        PRICES.put(SKU_PREFIX + "consume_3_month_sale50", new String[]{"$3.49", "3 months (50% off)"});
        PRICES.put(SKU_PREFIX + "subscribe_monthly", new String[]{"$1.99", "Monthly subscription"});
    }

    /** Purchases the stand-in store reports as owned; only tests add to it. */
    private static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mDisposed;
    /** Name of the async operation whose result is not yet delivered, or null. */
    private String mAsyncOperation;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        logDebug("Starting in-app billing setup (stand-in).");
        mHandler.post(() -> listener.onIabSetupFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        List<String> itemSkus = moreItemSkus == null ? null : new ArrayList<>(moreItemSkus);
        List<String> subsSkus = moreSubsSkus == null ? null : new ArrayList<>(moreSubsSkus);
        mHandler.post(() -> {
            Inventory inventory = new Inventory();
            synchronized (sOwnedPurchases) {
                for (Purchase p : sOwnedPurchases) {
                    inventory.addPurchase(p);
                }
            }
            if (querySkuDetails) {
                addDetails(inventory, ITEM_TYPE_INAPP, itemSkus);
                addDetails(inventory, ITEM_TYPE_SUBS, subsSkus);
            }
            flagEndAsync();
            listener.onQueryInventoryFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(() -> {
            boolean owned;
            synchronized (sOwnedPurchases) {
                owned = removeOwned(purchase);
            }
            IabResult result = owned
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            flagEndAsync();
            listener.onConsumeFinished(purchase, result);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchCancelledFlow(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchCancelledFlow(sku, listener);
    }

    /** No store screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Results already posted are still delivered; no new operation may start. */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
        mDisposed = true;
    }

    /** For tests only: makes the stand-in store report this purchase as owned. */
    public static void addOwnedPurchaseForTest(Purchase purchase) {
        synchronized (sOwnedPurchases) {
            sOwnedPurchases.add(purchase);
        }
    }

    /** For tests only: forgets every purchase added with addOwnedPurchaseForTest. */
    public static void clearOwnedPurchasesForTest() {
        synchronized (sOwnedPurchases) {
            sOwnedPurchases.clear();
        }
    }

    private void launchCancelledFlow(String sku, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("No store here: purchase of " + sku + " ends as cancelled.");
        mHandler.post(() -> {
            flagEndAsync();
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        });
    }

    private static void addDetails(Inventory inventory, String itemType, List<String> skus) {
        if (skus == null) {
            return;
        }
        for (String sku : skus) {
            String[] entry = PRICES.get(sku);
            inventory.addSkuDetails(entry == null
                    ? new SkuDetails(itemType, sku, UNKNOWN_PRICE, sku)
                    : new SkuDetails(itemType, sku, entry[0], entry[1]));
        }
    }

    /** Removes the owned purchase with the same JSON; false if there is none. */
    private static boolean removeOwned(Purchase purchase) {
        for (int i = 0; i < sOwnedPurchases.size(); i++) {
            Purchase p = sOwnedPurchases.get(i);
            if (p == purchase || p.getOriginalJson().equals(purchase.getOriginalJson())) {
                sOwnedPurchases.remove(i);
                return true;
            }
        }
        return false;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        checkNotDisposed();
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
