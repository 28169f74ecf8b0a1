package account;

import android.os.Bundle;

/**
 * Receives the results of AccountManager requests. The filter runs first with the event id and
 * the caller tag of the request (0 for untagged requests); onTaskResult only when it returns true.
 * Both run on the account worker thread, so implementers post UI work to their handlers.
 */
public interface PurchaseCallback {

    void onTaskResult(int event, int code, Bundle data);

    boolean isSuccessCode(int event, int callerTag);
}
