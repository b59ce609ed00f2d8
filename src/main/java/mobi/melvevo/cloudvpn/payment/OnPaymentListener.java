/*
 * Callbacks through which a payment flow reports setup success or failure, query completion,
 * purchases, consumption and free-form messages.
 */
package mobi.melvevo.cloudvpn.payment;

import mobi.melvevo.cloudvpn.util.Purchase;

public interface OnPaymentListener {
    void onPaymentSetupCompleted();

    void onPaymentSetupFailed(String message);

    void onPaymentQueryCompleted();

    void onPaymentSuccess(Purchase purchase);

    void onPaymentConsumeSuccess(Purchase purchase);

    void onPaymentMessage(String message);
}
