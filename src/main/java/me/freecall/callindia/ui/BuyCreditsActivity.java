/*
 * Screen for buying credits: it shows the balance, a two-column product grid and the steps of a
 * purchase. Billing readiness is polled through the Handler until products can load. Picking a
 * product needs an email; without one, login opens and the order is retried afterwards. The server
 * order result (task 20) leads to launching the billing purchase. Purchase results come back
 * through postPurchaseResult. Callbacks from AccountManager and BillingManager become Handler
 * messages, so dialogs and toasts run on the main thread.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AlertHelper;
import app.ui.DialogHelper;

import billing.BillingManager;
import billing.PurchaseInfo;

import event.EventLogBuilder;

import adapter.ProductAdapter;

import me.freecall.indiacall.R;

import account.AccountManager;
import account.PurchaseCallback;

public class BuyCreditsActivity extends AppCompatActivity implements ProductAdapter.ProductClickListener, PurchaseCallback, BillingManager.BillingListener {
    private ProductAdapter productAdapter;
    private RecyclerView productList;
    private TextView creditText;
    private Handler handler;
    private Dialog loadingDialog;
    /**
     * Loading dialog shown from order creation until message 2 or 3 dismisses it.
     */
    private Dialog orderDialog = null;
    /**
     * Shown once billing starts; it is closed only by a purchase result with isToast set.
     */
    private Dialog billingDialog = null;

    /**
     * Filled by onTaskResult just before message 2 is posted, and read when that message is
     * handled.
     */
    private int errorCode = 0;
    private String errorReason = "";
    /**
     * Kept across the login round trip, so onActivityResult can order the same product.
     */
    private String productId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_credits);
        // A recreated instance finishes instead of restoring, so the listeners and polling below
        // are set up only on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        creditText = findViewById(R.id.text_my_credit);
        // 显示当前的积分
        updateCreditText();
        productList = findViewById(R.id.product_list);
        GridLayoutManager lm = new GridLayoutManager(this, 2);
        productList.setLayoutManager(lm);
        productAdapter = new ProductAdapter();
        productAdapter.setListener(this);
        productList.setAdapter(productAdapter);
        // Both singletons keep a reference to this activity until onDestroy clears them.
        AccountManager.getInstance().addCallback(this);
        BillingManager.getInstance().setListener(this);
        // Created in onCreate with no Looper argument, so it is bound to the main thread and all
        // UI updates from callbacks run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int code;
                boolean result;
                switch (msg.what) {
                    // Polling step: state 2 re-posts itself every second, state 0 loads products
                    // and reveals the list, and any other state ends polling with an error toast.
                    case 1:
                        int billingStatus = BillingManager.getInstance().getState();
                        if (billingStatus == 2) {
                            BuyCreditsActivity.this.handler.sendEmptyMessageDelayed(1, 1000);
                        } else if (billingStatus == 0) {
                            productAdapter.loadProducts();
                            DialogHelper.dismissDialog(loadingDialog);
                            loadingDialog = null;
                            productList.setVisibility(View.VISIBLE);
                        } else {
                            showBillingError();
                        }
                        break;
                    case 2:
                        DialogHelper.dismissDialog(BuyCreditsActivity.this.orderDialog);
                        BuyCreditsActivity.this.orderDialog = null;
                        // A code of 0 means the order was accepted, so the billing purchase is
                        // launched. Despite the method name, a toast appears only if launching
                        // fails.
                        if (errorCode == 0) {
                            showPurchaseError();
                        } else {
                            if (errorReason != null
                                    && errorReason.length() > 0) {
                                // The server's reason is shown when present; otherwise the generic
                                // network error is used.
                                Toast
                                        .makeText(BuyCreditsActivity.this,
                                                errorReason, Toast.LENGTH_LONG).show();
                            } else {
                                Toast
                                        .makeText(BuyCreditsActivity.this,
                                                getString(R.string.network_error),
                                                Toast.LENGTH_LONG).show();
                            }
                            new EventLogBuilder().setType(3)
                                    .setCode(errorCode)
                                    .setReason(errorReason)
                                    .send();
                        }
                        break;
                    // The order request itself failed, so there is no server code and only a
                    // network error is shown.
                    case 3:
                        DialogHelper.dismissDialog(BuyCreditsActivity.this.orderDialog);
                        BuyCreditsActivity.this.orderDialog = null;
                        Toast
                                .makeText(BuyCreditsActivity.this,
                                        getString(R.string.network_error),
                                        Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        code = msg.arg1;
                        // Unpacks the boolean that postPurchaseResult encoded as 1 or 0 in arg2.
                        result = msg.arg2 != 0;
                        onPurchaseResult(code, result);
                        break;
                    case 5:
                        showBillingDialog();
                        break;
                }
            }
        };

        // When billing is not ready, the list is hidden behind a loading dialog and the state is
        // polled. Connecting starts only when the state is not 2.
        int billingStatus = BillingManager.getInstance().getState();
        // When billing is ready at once, no dialog or polling is needed.
        if (billingStatus == 0) {
            productAdapter.loadProducts();
        } else {
            productList.setVisibility(View.INVISIBLE);
            if (billingStatus != 2) {
                BillingManager.getInstance().connect();
            }
            // The first poll is delayed one second; message 1 then keeps polling as long as the
            // state stays 2.
            handler.sendEmptyMessageDelayed(1, 1000);
            loadingDialog = DialogHelper.showLoadingDialog(this);
        }
        new EventLogBuilder().setType(7)
                .setCode(0)
                .send();
    }

    @Override
    protected void onDestroy() {
        // Detaches from the singletons so later callbacks don't reach this destroyed activity.
        BillingManager.getInstance().setListener(null);
        AccountManager.getInstance()
                .removeCallback(this);
        DialogHelper.dismissDialog(loadingDialog);
        loadingDialog = null;
        if (handler != null) {
            // Drops pending messages, which also stops the billing-state polling loop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProductSelect(final int billingState, final PurchaseInfo purchase) {
        productId = purchase.productId;
        String email = AccountManager.getInstance()
                .getEmail();
        // An order needs an email on the account; otherwise the user is sent to register first.
        if (email == null || email.length() == 0) {
            showEmailRequiredDialog();
        } else {
            AccountManager.getInstance()
                    .createOrder(productId);
            orderDialog = DialogHelper.showLoadingDialog(this);
        }
    }

    protected void showEmailRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.buy_credits_need_email));
        builder.setPositiveButton(getString(R.string.yes_register_by_email), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("link", false);
                        intent.setClass(BuyCreditsActivity.this, LoginActivity.class);
                        // Request code 1 is matched in onActivityResult.
                        BuyCreditsActivity.this.startActivityForResult(intent, 1);
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, and the email is re-read instead. The order proceeds only if
        // login left an email on the account.
        if (requestCode == 1) {
            String email = AccountManager.getInstance()
                    .getEmail();
            if (email != null && email.length() > 0) {
                AccountManager.getInstance()
                        .createOrder(productId);
                orderDialog = DialogHelper.showLoadingDialog(this);
            }
        }
    }

    @Override
    public void onTaskResult(int requestCode, int resultCode, Bundle result) {
        // Only task 20 (order creation) is handled here. A resultCode of 0 means the server
        // answered, and its own code then decides between purchase and error.
        if (requestCode == 20) {
            if (resultCode == 0) {
                errorCode = result.getInt("code");
                errorReason = result.getString("reason");
                handler.sendEmptyMessage(2);
            } else {
                // The failure is also logged as an event of type 3 carrying the task's result
                // code.
                handler.sendEmptyMessage(3);
                new EventLogBuilder().setType(3)
                        .setCode(resultCode)
                        .send();
            }
        }
    }

    @Override
    public void onBillingStarted() {
        // Called by BillingManager, so the dialog is shown through the Handler on the main thread.
        handler.sendEmptyMessage(5);
    }

    protected void showBillingDialog() {
        // The null check stops repeated billing starts from stacking dialogs.
        if (billingDialog == null) {
            billingDialog = DialogHelper.showLoadingDialog(this);
        }
    }

    @Override
    public boolean isSuccessCode(int requestCode, int resultCode) {
        return requestCode == 20;
    }

    protected void showBillingError() {
        // The state is read again here, so the message reflects the state that ended polling.
        // State 6 gets its own billing-unavailable text.
        int billingError = BillingManager.getInstance()
                .getState();
        DialogHelper.dismissDialog(loadingDialog);
        loadingDialog = null;
        if (billingError == 6) {
            Toast.makeText(this, getString(
                    R.string.error_google_billing_unavailable),
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this,
                    getString(R.string.network_error),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    protected void showPurchaseError() {
        // Starts the billing flow for the remembered productId. 0 means it launched; -1, 7 and
        // other codes each map to their own error message.
        int purchaseErrrr = BillingManager.getInstance()
                .launchPurchase(this, productId);
        String error = "";
        if (purchaseErrrr == 0) {
            error = "";
        } else if (purchaseErrrr == -1) {
            error = getString(R.string.error_product_wrong);
        } else if (purchaseErrrr == 7) {
            error = getString(R.string.error_item_already_owned);
        } else {
            error = getString(R.string.error_google_service_except);
        }
        if (purchaseErrrr != 0) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void postPurchaseResult(int resultCode, boolean isToast) {
        // Message fields carry ints only, so the flag is encoded in arg2 and decoded in message 4.
        Message msg = Message.obtain(handler, 4);
        msg.arg1 = resultCode;
        msg.arg2 = isToast ? 1 : 0;
        handler.sendMessage(msg);
    }

    protected void onPurchaseResult(int resultCode, boolean isToast) {
        // Code 0 refreshes the balance even when isToast is false, so a quiet success still
        // updates the screen.
        if (resultCode == 0) {
            updateCreditText();
            if (isToast) {
                String message = getString(R.string.purchase_success);
                AlertHelper.showAlert(this, message);
            }
        } else if (resultCode == 7) {
            if (isToast) {
                AlertHelper.showAlert(this, getString(R.string.error_item_already_owned));
            }
        } else if (resultCode == -1001) {
            if (isToast) {
                AlertHelper.showAlert(this, getString(R.string.error_purchase_add_credits_failed));
            }
        } else {
            if (isToast) {
                // Any other code is shown inside the purchase_failed text; for example, code 3 is
                // formatted into that string.
                String message = String.format(getString(R.string.purchase_failed),
                        resultCode);
                Toast.makeText(this, message, Toast.LENGTH_LONG)
                        .show();
            }
        }
        // The billing dialog closes only for results shown to the user; quiet results leave it
        // open.
        if (isToast && billingDialog != null) {
            DialogHelper.dismissDialog(billingDialog);
            billingDialog = null;
        }
    }

    protected void updateCreditText() {
        AccountManager account = AccountManager.getInstance();
        // Reads the current credits from AccountManager each time, so calling this after a
        // purchase shows the new balance.
        String myCreditText = String.format(getString(R.string.my_credit_text), account.getCredits());
        creditText.setText(myCreditText);
    }
}
