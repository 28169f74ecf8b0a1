/*
 * Checks that every SipCall method and every SipCallListener event keeps its arguments and return
 * values when it goes through a Binder transaction. A Remote is a plain Binder with no local
 * interface, so asInterface wraps it in a Proxy. The Proxy marshals each call into a transaction,
 * and Remote forwards it to a real Stub with the code moved by a fixed shift. Both Stub fields
 * append one line per call to the shared log. The tests compare that log with EXPECTED, which is
 * the order callAll and then sendAll produce. With a shift of 100 the Stubs reject the codes, so
 * the second test relies on the Proxies' sDefaultImpl fields, which defaults sets and then clears.
 */
package me.freecall.callindia;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sipcall.SipCall;
import sipcall.SipCallListener;

public class SipBinderTest extends AppTestCase {

    /** Another process's binder as seen here: no local interface; transactions forwarded, codes shifted. */
    static class Remote extends Binder {
        /**
         * The Stub that receives each forwarded transaction.
         */
        final IBinder target;
        /**
         * Added to every transaction code. At 0 the codes stay as the Proxy sent them. At 100 they
         * land past the codes the generated Stubs dispatch.
         */
        final int shift;

        Remote(IBinder target, int shift) {
            this.target = target;
            this.shift = shift;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Returns the target's own result, so a false from a Stub that doesn't know the
            // shifted code reaches the Proxy, and the Proxy then tries its default implementation.
            return target.transact(code + shift, data, reply, flags);
        }
    }

    /**
     * Shared by both Stubs and by both tests' assertions; entries keep the order the calls arrive
     * in.
     */
    final List<String> log = new ArrayList<>();
    /**
     * Whatever setListener last delivered: a Proxy when the listener came through a Remote, null
     * after setListener(null).
     */
    SipCallListener received;

    /**
     * The answers depend on the arguments, so callAll can tell if a value changed in transit:
     * canCall is true only for numbers starting with "00", sendDtmf only for "#", and the three
     * state queries are always true.
     */
    final SipCall.Stub calls = new SipCall.Stub() {
        public void answer() { log.add("answer"); }
        public boolean canCall(String n) { log.add("canCall " + n); return n.startsWith("00"); }
        public void connect() { log.add("connect"); }
        public void disconnect() { log.add("disconnect"); }
        public void dial(String n) { log.add("dial " + n); }
        public boolean isActive() { log.add("isActive"); return true; }
        public boolean isOnHold() { log.add("isOnHold"); return true; }
        public boolean isRinging() { log.add("isRinging"); return true; }
        public void reject() { log.add("reject"); }
        public boolean sendDtmf(String t) { log.add("sendDtmf " + t); return t.equals("#"); }
        public void setHold(boolean h) { log.add("setHold " + h); }
        public void setListener(SipCallListener l) { log.add("setListener"); received = l; }
        public void setMuted(boolean m) { log.add("setMuted " + m); }
        public void setSpeaker(boolean s) { log.add("setSpeaker " + s); }
        public void transfer() { log.add("transfer"); }
    };

    /**
     * Each event logs its arguments. onCallDetails joins id and caller with no space and then
     * lists the eight ints, so ("c1", "+91", 3, …, -1) becomes "c1+91[3, 1, 2, 5, 6, 64, 8000,
     * -1]".
     */
    final SipCallListener.Stub events = new SipCallListener.Stub() {
        public void onAnswered() { log.add("onAnswered"); }
        public void onCallDetails(String id, String caller, int a, int b, int c, int d, int e, int f, int g, int h) {
            log.add(id + caller + Arrays.toString(new int[] { a, b, c, d, e, f, g, h }));
        }
        public void onCallFailed(String r) { log.add("onCallFailed " + r); }
        public void onEnded() { log.add("onEnded"); }
        public void onError(String r) { log.add("onError " + r); }
        public void onHeld() { log.add("onHeld"); }
        public void onProgress(int c) { log.add("onProgress " + c); }
        public void onQualityChanged(int q) { log.add("onQualityChanged " + q); }
        public void onRinging() { log.add("onRinging"); }
        public void onSignal(int s) { log.add("onSignal " + s); }
        public void onStatusChanged(String s) { log.add("onStatusChanged " + s); }
        public void onTimeout(int c) { log.add("onTimeout " + c); }
    };

    /**
     * The callAll lines come first, then the sendAll lines. setListener is left out because only
     * the first test calls it, and that test inserts it itself.
     */
    static final List<String> EXPECTED = Arrays.asList("connect", "answer", "dial 0091987", "setSpeaker true",
            "setHold true", "setMuted true", "transfer", "reject", "disconnect", "canCall 0091987", "canCall 12",
            "isActive", "isOnHold", "isRinging", "sendDtmf #", "sendDtmf 1", "onRinging", "onAnswered",
            "onCallFailed 486", "onError lost", "onStatusChanged up", "onHeld", "onSignal 3", "onQualityChanged 4",
            "onEnded", "onProgress 180", "onTimeout 408", "c1+91[3, 1, 2, 5, 6, 64, 8000, -1]");

    /**
     * All four state checks sit in one && chain. They are each logged only because each returns
     * true; a false would cut off the later calls and shorten the log.
     */
    void callAll(SipCall sip) throws RemoteException {
        sip.connect();
        sip.answer();
        sip.dial("0091987");
        sip.setSpeaker(true);
        sip.setHold(true);
        sip.setMuted(true);
        sip.transfer();
        sip.reject();
        sip.disconnect();
        assertTrue(sip.canCall("0091987"));
        assertFalse(sip.canCall("12"));
        assertTrue(sip.isActive() && sip.isOnHold() && sip.isRinging() && sip.sendDtmf("#"));
        assertFalse(sip.sendDtmf("1"));
    }

    /**
     * onCallDetails carries a negative value and a large one (-1, 8000), so sign and width errors
     * in the int marshalling would show in the log.
     */
    void sendAll(SipCallListener l) throws RemoteException {
        l.onRinging();
        l.onAnswered();
        l.onCallFailed("486");
        l.onError("lost");
        l.onStatusChanged("up");
        l.onHeld();
        l.onSignal(3);
        l.onQualityChanged(4);
        l.onEnded();
        l.onProgress(180);
        l.onTimeout(408);
        l.onCallDetails("c1", "+91", 3, 1, 2, 5, 6, 64, 8000, -1);
    }

    /**
     * Writes the static sDefaultImpl field of both generated Proxy classes by reflection. The
     * class whose name contains "Listener" gets event and the other gets call. Passing null for
     * both clears the fallback for later tests.
     */
    static void defaults(Object call, Object event) throws Exception {
        for (String name : new String[] { "sipcall.SipCall$Stub$Proxy", "sipcall.SipCallListener$Stub$Proxy" }) {
            Field field = Class.forName(name).getDeclaredField("sDefaultImpl");
            field.setAccessible(true);
            field.set(null, name.contains("Listener") ? event : call);
        }
    }

    /** Every call and event crosses a non-local binder through Proxy and onTransact, values intact. */
    @Test
    public void callsAndEventsCrossBinderIntact() throws Exception {
        // Because Remote has no local interface, asInterface can't hand back calls itself;
        // assertNotSame confirms that a Proxy was built.
        SipCall sip = SipCall.Stub.asInterface(new Remote(calls, 0));
        assertNotSame(calls, sip);
        callAll(sip);
        // The listener crosses as well: the call Stub receives a Proxy around a Remote around
        // events, so sendAll(received) makes a second crossing in the other direction.
        sip.setListener(SipCallListener.Stub.asInterface(new Remote(events, 0)));
        assertNotSame(events, received);
        sendAll(received);
        List<String> expected = new ArrayList<>(EXPECTED);
        // callAll logs 16 entries, so "setListener" goes at index 16, ahead of the first event.
        expected.add(16, "setListener");
        assertEquals(expected, log);
        // A null listener must arrive as null, not as an empty Proxy.
        sip.setListener(null);
        assertNull(received);
    }

    /** Codes the remote stubs do not handle fall back to the default implementations (Proxy.sDefaultImpl). */
    @Test
    public void unhandledCodesFallBackToDefault() throws Exception {
        // Point both defaults at the Stub objects themselves, so any fallback call is logged
        // exactly as a dispatched one would be.
        defaults(calls, events);
        try {
            // Shift 100 sends codes the Stubs don't dispatch, so every call can only reach the log
            // through sDefaultImpl.
            callAll(SipCall.Stub.asInterface(new Remote(calls, 100)));
            sendAll(SipCallListener.Stub.asInterface(new Remote(events, 100)));
            assertEquals(EXPECTED, log);
        } finally {
            // Done in finally so a failed assertion doesn't leave the fallback set for other
            // tests.
            defaults(null, null);
        }
    }
}
