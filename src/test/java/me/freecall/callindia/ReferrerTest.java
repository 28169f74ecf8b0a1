package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import account.PrefsManager;
import account.ReferrerTracker;

public class ReferrerTest extends AppTestCase {

    /** Sends the install referrer broadcast the way the market does. */
    protected void install(String referrer) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String source() {
        return PrefsManager.getInstance().getString("utm_source", "");
    }

    /** A query-style referrer saves its source and makes the uid the pending inviter. */
    @Test
    public void queryReferrerSavesSourceAndInviter() {
        install("utm_source=partner&uid=20000001");
        assertEquals("partner", source());
        assertEquals("20000001", ReferrerTracker.getInstance().getPendingInviter());
    }

    /** The source_uid form; "(not%20set)" is not saved; uids of 5 or 12 digits or with letters are ignored. */
    @Test
    public void sourceUidFormAndInvalidValuesIgnored() {
        install("ads_123456");
        assertEquals("ads", source());
        assertEquals("123456", ReferrerTracker.getInstance().getPendingInviter());
        install("utm_source=(not%20set)&uid=12345");
        install("web_123456789012");
        install("utm_source=(not%20set)&uid=1234567a");
        assertEquals("web", source());
        assertEquals("123456", ReferrerTracker.getInstance().getPendingInviter());
        install("x_12345678901");
        assertEquals("12345678901", ReferrerTracker.getInstance().getPendingInviter());
    }
}
