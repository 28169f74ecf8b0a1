// Plain stand-in for the User Messaging Platform (consent) SDK (not the real SDK): only what this app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the consent SDK. The stand-in's update always succeeds and finds that no consent
 * is required, so no form is ever shown. Listeners are called on the main looper.
 */
public final class UserMessagingPlatform {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Info info;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (info == null) {
            info = new Info();
        }
        return info;
    }

    /** Shows the form only when consent is required; otherwise the listener hears null at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        final int status = getConsentInformation(activity).getConsentStatus();
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (status == ConsentInformation.CONSENT_STATUS_REQUIRED) {
                listener.onConsentFormDismissed(new FormError(1, "No consent form available."));
            } else {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    private static final class Info implements ConsentInformation {

        private volatile int status = CONSENT_STATUS_UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            MAIN.post(() -> {
                status = CONSENT_STATUS_NOT_REQUIRED;
                if (successListener != null) {
                    successListener.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public int getConsentStatus() {
            return status;
        }
    }
}
