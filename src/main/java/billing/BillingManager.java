package billing;

import android.app.Activity;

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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;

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

    /** Purchase result: paid, but the server did not add the credits (network failure). */
    public static final int RESULT_CREDITS_NOT_ADDED = -1001;

    // The app's credit products, in display order, and the credits each buys.
    private static final String[] PRODUCT_IDS = {"credits_1000", "credits_2500", "credits_6000", "credits_15000"};
    private static final int[] PRODUCT_CREDITS = {1000, 2500, 6000, 15000};

    private static BillingManager instance = null;

    private BillingClient client = null;
    private volatile int state = STATE_DISCONNECTED;
    private volatile BillingListener listener = null;
    // Replaced as a whole before the state turns ready.
    private List<PurchaseInfo> products = new ArrayList<PurchaseInfo>();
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
        if (client == null) {
            client = BillingClient.newBuilder(CallIndiaApplication.getContext())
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
                } else {
                    state = code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ? STATE_UNAVAILABLE : STATE_ERROR;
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
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    state = STATE_ERROR;
                    return;
                }
                for (SkuDetails details : list) {
                    skuDetails.put(details.getSku(), details);
                }
                List<PurchaseInfo> loaded = new ArrayList<PurchaseInfo>();
                for (int i = 0; i < PRODUCT_IDS.length; i++) {
                    SkuDetails details = skuDetails.get(PRODUCT_IDS[i]);
                    if (details != null) {
                        loaded.add(new PurchaseInfo(details.getSku(), details.getPrice(), PRODUCT_CREDITS[i]));
                    }
                }
                products = loaded;
                state = STATE_READY;
            }
        });
    }

    /** The loaded credit products, in display order; empty until ready. */
    public List<PurchaseInfo> getProducts() {
        return products;
    }

    /**
     * 0 (the outcome follows through the listener), or the billing code of a refusal (7: already
     * owned).
     */
    public int launchPurchase(Activity activity, String productId) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(productId)).build();
        int code = client.launchBillingFlow(activity, params).getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            listener.onBillingStarted();
        }
        return code;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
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
        int code = RESULT_CREDITS_NOT_ADDED;
        try {
            // The server's order for this purchase was made by AccountManager.createOrder (event 20).
            JSONObject body = new JSONObject()
                    .put("product_id", purchase.getSkus().get(0))
                    .put("purchase_token", purchase.getPurchaseToken())
                    .put("order_id", AccountManager.getInstance().getOrderId());
            JSONObject reply = AccountManager.getInstance().request("purchase", body);
            code = reply.optInt("code", -1);
            if (code == -1) {
                // Not consumed: the purchase stays owned and is not lost.
                code = RESULT_CREDITS_NOT_ADDED;
            } else if (code == 0) {
                consume(purchase);
                // The reply carries the account with its new credits.
                AccountManager.getInstance().applyAccount(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postResult(code);
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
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
