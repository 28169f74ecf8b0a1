// Plain stand-in for the User Messaging Platform (consent) SDK (not the real SDK): only what this app calls.
package com.google.android.ump;

/** Parameters of a consent information update. The stand-in takes none. */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
