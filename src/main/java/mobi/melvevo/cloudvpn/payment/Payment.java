/*
 * Holds the product ids used for payments as package-private constants: one subscription id and
 * six consumable ids.
 */
package mobi.melvevo.cloudvpn.payment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class Payment {
    static final List<String> LIST_SUBSCRIPTION_SKUS = Collections.singletonList("mobi.melvevo.cloudvpn.subscribe_monthly");

    /**
     * The trailing comments give each entry's position in this fixed-size list.
     */
    static final List<String> LIST_CONSUME_SKUS = Arrays.asList("mobi.melvevo.cloudvpn.consume_1_month", //0
            "mobi.melvevo.cloudvpn.consume_1_month_sale20", "mobi.melvevo.cloudvpn.consume_1_month_sale50", //1,2
            "mobi.melvevo.cloudvpn.consume_3_month", "mobi.melvevo.cloudvpn.consume_3_month_sale20", //3,4
            "mobi.melvevo.cloudvpn.consume_3_month_sale50");//5
}
