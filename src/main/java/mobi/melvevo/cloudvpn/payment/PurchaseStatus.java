/*
 * Mutable holder pairing one Purchase with a processing flag and a validity flag, both false until
 * callers set them.
 */
package mobi.melvevo.cloudvpn.payment;

import mobi.melvevo.cloudvpn.util.Purchase;

public class PurchaseStatus {
    public Purchase purchase;
    public boolean isProcessing;
    public boolean isValid;

    public PurchaseStatus(Purchase purchase) {
        this.purchase = purchase;
        isProcessing = false;
        isValid = false;
    }
}
