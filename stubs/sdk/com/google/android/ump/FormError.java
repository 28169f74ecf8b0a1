// Plain stand-in for the User Messaging Platform (consent) SDK (not the real SDK): only what this app calls.
package com.google.android.ump;

/** An error of a consent request or form. The stand-in's requests and forms never fail. */
public class FormError {
}
