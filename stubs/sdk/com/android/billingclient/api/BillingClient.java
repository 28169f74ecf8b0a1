// Plain stand-in for Play Billing's BillingClient (not the real library): a small in-process
// store that connects, lists a few in-app credit products and answers every purchase flow as
// cancelled by the user (unpaid). Only a test's own call to setPaidForTest(true) makes it pay;
// setUnavailableForTest(true) makes it answer as a device without billing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's catalogue of in-app products. */
    private static final HashMap<String, SkuDetails> CATALOGUE = new HashMap<String, SkuDetails>();

    static {
        CATALOGUE.put("credits_1000", new SkuDetails("credits_1000", "1000 Credits", "$0.99"));
        CATALOGUE.put("credits_2500", new SkuDetails("credits_2500", "2500 Credits", "$1.99"));
        CATALOGUE.put("credits_6000", new SkuDetails("credits_6000", "6000 Credits", "$3.99"));
        CATALOGUE.put("credits_15000", new SkuDetails("credits_15000", "15000 Credits", "$8.99"));
    }

    /** Products bought and not consumed yet: product id -> purchase token (main looper only). */
    private static final HashMap<String, String> owned = new HashMap<String, String>();

    private static volatile boolean paidForTest = false;
    private static volatile boolean unavailableForTest = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * TEST ONLY. Stand-in switch, not part of the real library: with true, the next purchase
     * flows are paid (the purchase is owned until consumed); with false (the default) every
     * purchase flow ends as USER_CANCELED. App code must never call this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * TEST ONLY. Stand-in switch, not part of the real library: with true, connecting answers
     * BILLING_UNAVAILABLE, as on a device without the store. App code must never call this.
     */
    public static void setUnavailableForTest(boolean unavailable) {
        unavailableForTest = unavailable;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The setup result reaches the listener on the main looper.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(unavailableForTest
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                : new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Lists the requested in-app products the store knows, on the main looper. Unknown ids are
     * left out.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(() -> {
            List<SkuDetails> list = new ArrayList<SkuDetails>();
            if (SkuType.INAPP.equals(params.skuType)) {
                for (String sku : params.skusList) {
                    if (CATALOGUE.containsKey(sku)) {
                        list.add(CATALOGUE.get(sku));
                    }
                }
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
        });
    }

    /**
     * Returns at once whether the flow started; its outcome reaches the PurchasesUpdatedListener
     * on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        if (owned.containsKey(sku)) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        final boolean paid = paidForTest;
        mainHandler.post(() -> {
            if (!paid) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            owned.put(sku, token);
            Purchase purchase = new Purchase(sku, token, "GPA." + token.substring(0, 8).toUpperCase());
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Releases an owned product so it can be bought again; the answer comes on the main looper.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(() -> {
            int code = owned.values().remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            listener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in's store has no pending payments. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
