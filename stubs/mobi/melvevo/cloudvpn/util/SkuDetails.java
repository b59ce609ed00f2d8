// Stand-in for the Play in-app billing helper's item details: no store here; it answers unpaid.
package mobi.melvevo.cloudvpn.util;

/** Store listing of one SKU; made by the IabHelper stand-in from its price table. */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final String mTitle;

    public SkuDetails(String itemType, String sku, String price, String title) {
        mItemType = itemType;
        mSku = sku;
        mPrice = price;
        mTitle = title;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mItemType + ":" + mSku + ":" + mPrice + ":" + mTitle;
    }
}
