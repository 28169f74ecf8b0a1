// Plain stand-in for the User Messaging Platform (consent) SDK (not the real SDK): only what this app calls.
package com.google.android.ump;

/** A consent form. The stand-in's region never requires one, so only the dismissal listener exists. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
