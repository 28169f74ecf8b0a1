// Plain stand-in for Play Billing's Purchase (not the real library): a paid purchase of the
// stand-in's store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String orderId;

    Purchase(String sku, String purchaseToken, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in's store takes no pending payments: a purchase it makes is paid. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<String>(Collections.singletonList(sku));
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
