package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;
import util.Logger;

/**
 * The credits store over Play Billing: connects, loads the credit products and runs purchases. A
 * paid purchase is credited by the server (action "purchase") and then consumed, so it can be
 * bought again. Results reach the BillingListener, from any thread.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final int STATE_READY = 0;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_ERROR = 5;
    public static final int STATE_UNAVAILABLE = 6;

    public static final int LAUNCH_STARTED = 0;
    public static final int LAUNCH_UNKNOWN_PRODUCT = -1;
    public static final int LAUNCH_ALREADY_OWNED = 7;

    /** Purchase result: paid, but the server did not add the credits (network failure). */
    public static final int RESULT_CREDITS_NOT_ADDED = -1001;

    // The app's credit products, in display order, and the credits each buys.
    private static final String[] PRODUCT_IDS = {"credits_1000", "credits_2500", "credits_6000", "credits_15000"};
    private static final int[] PRODUCT_CREDITS = {1000, 2500, 6000, 15000};

    private static BillingManager instance = null;

    private BillingClient client = null;
    private volatile int state = STATE_DISCONNECTED;
    private volatile BillingListener listener = null;
    private final ArrayList<PurchaseInfo> products = new ArrayList<PurchaseInfo>();
    private final HashMap<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public interface BillingListener {
        /** A purchase flow was launched. */
        void onBillingStarted();

        /**
         * 0 credited, 7 already owned, RESULT_CREDITS_NOT_ADDED, or another billing or server
         * code (1: cancelled by the user).
         */
        void postPurchaseResult(int resultCode, boolean isToast);
    }

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    /**
     * STATE_READY once connected and the products are loaded; STATE_CONNECTING meanwhile;
     * STATE_UNAVAILABLE when the device has no billing; other states are errors.
     */
    public int getState() {
        return state;
    }

    public synchronized void connect() {
        if (state == STATE_CONNECTING || state == STATE_READY) {
            return;
        }
        if (client == null) {
            Context context = CallIndiaApplication.getContext();
            client = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        state = STATE_CONNECTING;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                } else if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    state = STATE_UNAVAILABLE;
                } else {
                    Logger.log("billing setup failed: " + billingResult);
                    state = STATE_ERROR;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                state = STATE_DISCONNECTED;
            }
        });
    }

    private void queryProducts() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(PRODUCT_IDS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    Logger.log("billing products failed: " + billingResult);
                    state = STATE_ERROR;
                    return;
                }
                synchronized (products) {
                    products.clear();
                    skuDetails.clear();
                    for (SkuDetails details : list) {
                        skuDetails.put(details.getSku(), details);
                    }
                    for (int i = 0; i < PRODUCT_IDS.length; i++) {
                        SkuDetails details = skuDetails.get(PRODUCT_IDS[i]);
                        if (details != null) {
                            products.add(new PurchaseInfo(details.getSku(), details.getTitle(),
                                    details.getPrice(), PRODUCT_CREDITS[i]));
                        }
                    }
                }
                state = STATE_READY;
            }
        });
    }

    /** The loaded credit products, in display order; empty until ready. */
    public List<PurchaseInfo> getProducts() {
        synchronized (products) {
            return new ArrayList<PurchaseInfo>(products);
        }
    }

    /**
     * LAUNCH_STARTED (the outcome follows through the listener), LAUNCH_UNKNOWN_PRODUCT,
     * LAUNCH_ALREADY_OWNED, or another billing code for a service error.
     */
    public int launchPurchase(Activity activity, String productId) {
        if (state != STATE_READY || client == null) {
            return BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        }
        SkuDetails details;
        synchronized (products) {
            details = skuDetails.get(productId);
        }
        if (details == null) {
            return LAUNCH_UNKNOWN_PRODUCT;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        int code = client.launchBillingFlow(activity, params).getResponseCode();
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                BillingListener l = listener;
                if (l != null) {
                    l.onBillingStarted();
                }
                return LAUNCH_STARTED;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return LAUNCH_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return LAUNCH_UNKNOWN_PRODUCT;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                state = STATE_DISCONNECTED;
                return BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
            default:
                return code;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            postResult(code);
            return;
        }
        for (final Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    creditPurchase(purchase);
                }
            }, "billing-credit").start();
        }
    }

    /**
     * Runs on a background thread: the server checks the purchase against its order and adds
     * the credits (reply code 0); -1001 means it could not verify it, 7 that it was credited
     * before.
     */
    private void creditPurchase(Purchase purchase) {
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0));
            body.put("purchase_token", purchase.getPurchaseToken());
            // The server's order for this purchase (made by AccountManager.createOrder, event 20);
            // the store's own order id goes along.
            body.put("order_id", AccountManager.getInstance().getOrderId());
            body.put("store_order_id", purchase.getOrderId());
        } catch (JSONException e) {
            postResult(RESULT_CREDITS_NOT_ADDED);
            return;
        }
        JSONObject reply = AccountManager.getInstance().request("purchase", body);
        int code = reply.optInt("code", -1);
        if (code == -1) {
            // Not consumed: the purchase stays owned and is not lost.
            postResult(RESULT_CREDITS_NOT_ADDED);
            return;
        }
        if (code != 0) {
            postResult(code);
            return;
        }
        Logger.log("purchase " + purchase.getOrderId() + " credited " + reply.optInt("credits", 0));
        consume(purchase);
        try {
            // The reply carries the account with its new credits.
            AccountManager.getInstance().applyAccount(reply);
        } catch (Exception e) {
            Logger.log("purchase reply: " + e);
        }
        postResult(0);
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logger.log("consume failed: " + billingResult);
                }
            }
        });
    }

    private void postResult(int code) {
        BillingListener l = listener;
        if (l != null) {
            l.postPurchaseResult(code, true);
        }
    }
}
