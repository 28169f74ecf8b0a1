package x5;

import android.app.Activity;
import android.content.Intent;

import phoneverify.PhoneVerifyActivity;

/**
 * Runs the sign-in service's phone verification and hands its result to a VerifyCallback.
 */
public class PhoneVerifyHelper {

    /** The user closed the verification without a number. */
    public static final int ERROR_CANCELLED = 1;

    public interface VerifyCallback {
        void onPhoneNumberReady(String phoneNumber);

        void onBindError(int errorCode, String message);
    }

    /**
     * The intent to start for a result; its answer goes to handleVerifyResult.
     */
    public static Intent createVerifyIntent(Activity activity) {
        return new Intent(activity, PhoneVerifyActivity.class);
    }

    /**
     * A cancelled verification comes back without data; a verified number as it was typed
     * ("+91 98000 00002"), passed on without spaces, brackets and dashes.
     */
    public static void handleVerifyResult(Intent data, VerifyCallback callback) {
        if (data == null) {
            callback.onBindError(ERROR_CANCELLED, "Phone verification cancelled");
            return;
        }
        callback.onPhoneNumberReady(data.getStringExtra(PhoneVerifyActivity.EXTRA_PHONE_NUMBER).replaceAll("[\\s()-]", ""));
    }
}
