// A plain stand-in for the SIP call SDK (not the real SDK): the entry that hands out its call binder.
package com.xcall.sipsdk;

import android.content.Context;
import android.os.IBinder;

/**
 * Entry of the SDK. The call engine runs in this process, so the binder it hands out is the local
 * object and SipCall.Stub.asInterface returns it without parceling.
 */
public final class SipSdk {

    protected static SipCallImpl callImpl;

    private SipSdk() {
    }

    /**
     * Returns the binder of the call engine, creating the engine on first use.
     */
    public static synchronized IBinder getCallBinder(Context context) {
        if (callImpl == null) {
            callImpl = new SipCallImpl(context.getApplicationContext());
        }
        return callImpl;
    }
}
