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
    /** The verification returned something that is not a phone number. */
    public static final int ERROR_INVALID_NUMBER = 2;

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
     * A cancelled verification comes back without data.
     */
    public static void handleVerifyResult(Intent data, VerifyCallback callback) {
        if (callback == null) {
            return;
        }
        String number = data == null ? null : data.getStringExtra(PhoneVerifyActivity.EXTRA_PHONE_NUMBER);
        if (number == null || number.length() == 0) {
            callback.onBindError(ERROR_CANCELLED, "Phone verification cancelled");
            return;
        }
        number = number.replaceAll("[\\s()-]", "");
        if (!number.matches("\\+?[0-9]{6,15}")) {
            callback.onBindError(ERROR_INVALID_NUMBER, "Invalid phone number");
            return;
        }
        callback.onPhoneNumberReady(number);
    }
}
