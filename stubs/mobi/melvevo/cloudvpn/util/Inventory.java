// Stand-in for the Play in-app billing helper's inventory: no store here; it answers unpaid.
package mobi.melvevo.cloudvpn.util;

import java.util.HashMap;
import java.util.Map;

/** Item details and owned purchases, keyed by SKU, as one inventory query found them. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** Details of the SKU, or null if the query did not ask for it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** The owned purchase of the SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
