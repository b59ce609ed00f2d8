// Stand-in for the Play in-app billing helper's purchase record: no store here; it answers unpaid.
package mobi.melvevo.cloudvpn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase JSON ("orderId", "packageName", "productId",
 * "purchaseTime", "purchaseState", "developerPayload", "purchaseToken"). The stand-in store never
 * makes one: only a test builds it and hands it to IabHelper.addOwnedPurchaseForTest.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    /** @throws IllegalArgumentException if jsonPurchaseInfo is not a JSON object */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o;
        try {
            o = new JSONObject(jsonPurchaseInfo);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("Bad purchase JSON: " + jsonPurchaseInfo, e);
        }
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
