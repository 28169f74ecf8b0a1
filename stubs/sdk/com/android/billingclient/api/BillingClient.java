// Plain stand-in for Play Billing's BillingClient (not the real library): a small in-process
// store that connects, lists a few in-app credit products and answers every purchase flow as
// cancelled by the user (unpaid). Only a test's own call to setPaidForTest(true) makes it pay;
// setUnavailableForTest(true) makes it answer as a device without billing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /** The store's catalogue of in-app products: product id -> {title, price, micros}. */
    private static final LinkedHashMap<String, String[]> CATALOGUE = new LinkedHashMap<String, String[]>();

    static {
        CATALOGUE.put("credits_1000", new String[] {"1000 Credits", "$0.99", "990000"});
        CATALOGUE.put("credits_2500", new String[] {"2500 Credits", "$1.99", "1990000"});
        CATALOGUE.put("credits_6000", new String[] {"6000 Credits", "$3.99", "3990000"});
        CATALOGUE.put("credits_15000", new String[] {"15000 Credits", "$8.99", "8990000"});
    }

    /** Products bought and not consumed yet: product id -> purchase token. */
    private static final HashMap<String, String> owned = new HashMap<String, String>();

    private static volatile boolean paidForTest = false;
    private static volatile boolean unavailableForTest = false;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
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
        return new Builder(context);
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    /**
     * The setup result reaches the listener on the main looper.
     */
    public void startConnection(final BillingClientStateListener listener) {
        if (connectionState == CONNECTED) {
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            return;
        }
        connectionState = CONNECTING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (unavailableForTest) {
                    connectionState = DISCONNECTED;
                    listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                connectionState = CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Lists the requested in-app products the store knows, on the main looper. Unknown ids are
     * left out.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isReady()) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED,
                            "Client is not ready."), null);
                    return;
                }
                List<SkuDetails> list = new ArrayList<SkuDetails>();
                if (SkuType.INAPP.equals(params.getSkuType())) {
                    for (String sku : params.getSkusList()) {
                        String[] item = CATALOGUE.get(sku);
                        if (item != null) {
                            list.add(skuDetails(sku, item));
                        }
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /**
     * Returns at once whether the flow started; its outcome reaches the PurchasesUpdatedListener
     * on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        }
        final String sku = params.getSkuDetails().getSku();
        if (!CATALOGUE.containsKey(sku)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product " + sku);
        }
        synchronized (owned) {
            if (owned.containsKey(sku)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }

        final boolean paid = paidForTest;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener == null) {
                    return;
                }
                if (!paid) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                    return;
                }
                Purchase purchase = newPurchase(sku);
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.ERROR, "Purchase could not be created."), null);
                    return;
                }
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Releases an owned product so it can be bought again; the answer comes on the main looper.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int code = BillingResponseCode.ITEM_NOT_OWNED;
                if (!isReady()) {
                    code = BillingResponseCode.SERVICE_DISCONNECTED;
                } else {
                    synchronized (owned) {
                        for (Map.Entry<String, String> entry : owned.entrySet()) {
                            if (entry.getValue().equals(params.getPurchaseToken())) {
                                owned.remove(entry.getKey());
                                code = BillingResponseCode.OK;
                                break;
                            }
                        }
                    }
                }
                listener.onConsumeResponse(result(code, ""), params.getPurchaseToken());
            }
        });
    }

    private Purchase newPurchase(String sku) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + token.substring(0, 8).toUpperCase());
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(sku));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("acknowledged", false);
            synchronized (owned) {
                owned.put(sku, token);
            }
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            return null;
        }
    }

    private static SkuDetails skuDetails(String sku, String[] item) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", SkuType.INAPP);
            json.put("title", item[0]);
            json.put("description", item[0]);
            json.put("price", item[1]);
            json.put("price_amount_micros", Long.parseLong(item[2]));
            json.put("price_currency_code", "USD");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, listener);
        }
    }
}
