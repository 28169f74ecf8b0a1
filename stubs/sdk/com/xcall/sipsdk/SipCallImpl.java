// A plain stand-in for the SIP call SDK (not the real SDK): one outgoing call at a time, run on the main looper.
package com.xcall.sipsdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import sipcall.SipCall;
import sipcall.SipCallListener;

/**
 * Call engine behind the SipCall binder. A dial that passes canCall rings after RING_DELAY ms and
 * is answered RING_DELAY + ANSWER_DELAY ms after the dial; the call then runs until disconnect. A
 * number it cannot call fails at once. Every event reaches the listener on the main looper.
 */
public class SipCallImpl extends SipCall.Stub {

    public static final long RING_DELAY = 1500;
    public static final long ANSWER_DELAY = 2000;

    protected static final int IDLE = 0;
    protected static final int DIALING = 1;
    protected static final int RINGING = 2;
    protected static final int ACTIVE = 3;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final AudioManager audioManager;
    protected final List<String> sentTones = new ArrayList<String>();

    protected volatile SipCallListener listener;
    protected volatile int state = IDLE;
    protected volatile boolean muted;
    protected volatile boolean speakerOn;
    protected volatile boolean onHold;
    protected final Runnable ringTimer = () -> {
        if (moveTo(DIALING, RINGING)) {
            deliver(SipCallListener::onRinging);
        }
    };
    protected final Runnable answerTimer = () -> {
        if (moveTo(RINGING, ACTIVE)) {
            applyAudio();
            deliver(SipCallListener::onAnswered);
        }
    };

    public SipCallImpl(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers with the (local) call server.
     */
    @Override
    public void connect() {
        post(l -> l.onStatusChanged("registered"));
    }

    /**
     * An outgoing number is "00", then 8 to 15 digits of country code and number.
     */
    @Override
    public boolean canCall(String number) {
        return number.matches("00[0-9]{8,15}");
    }

    @Override
    public synchronized void dial(final String number) {
        if (state != IDLE) {
            post(l -> l.onCallFailed("486 Busy here"));
            return;
        }
        if (!canCall(number)) {
            post(l -> l.onCallFailed("404 Not found: " + number));
            return;
        }
        sentTones.clear();
        state = DIALING;
        post(l -> l.onProgress(100));
        handler.postDelayed(ringTimer, RING_DELAY);
        handler.postDelayed(answerTimer, RING_DELAY + ANSWER_DELAY);
    }

    /**
     * Ends the call in any phase; the listener hears onEnded once.
     */
    @Override
    public synchronized void disconnect() {
        if (state == IDLE) {
            return;
        }
        handler.removeCallbacks(ringTimer);
        handler.removeCallbacks(answerTimer);
        state = IDLE;
        onHold = false;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        post(SipCallListener::onEnded);
    }

    /**
     * Stands for the far end hanging up (used by tests of the remote end): the call ends as on a
     * disconnect.
     */
    public void endFromRemote() {
        disconnect();
    }

    /**
     * Only outgoing calls exist here, so a call is answered by the far end alone.
     */
    @Override
    public void answer() {
    }

    /**
     * Rejecting drops a call that has not been answered yet.
     */
    @Override
    public synchronized void reject() {
        if (state == DIALING || state == RINGING) {
            disconnect();
        }
    }

    /**
     * Transfers are not offered by this engine.
     */
    @Override
    public void transfer() {
    }

    @Override
    public boolean isActive() {
        return state == ACTIVE;
    }

    @Override
    public boolean isRinging() {
        return state == RINGING;
    }

    @Override
    public boolean isOnHold() {
        return onHold;
    }

    /**
     * Only an active call can be held.
     */
    @Override
    public synchronized void setHold(boolean hold) {
        onHold = hold && state == ACTIVE;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        applyAudio();
    }

    @Override
    public void setSpeaker(boolean on) {
        this.speakerOn = on;
        applyAudio();
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Sends tones into the active call, unless held; they are kept in order.
     */
    @Override
    public synchronized boolean sendDtmf(String tone) {
        if (state != ACTIVE || onHold) {
            return false;
        }
        sentTones.add(tone);
        return true;
    }

    public synchronized List<String> getSentTones() {
        return new ArrayList<String>(sentTones);
    }

    @Override
    public void setListener(SipCallListener listener) {
        this.listener = listener;
    }

    /**
     * The audio routing follows the call: speaker and microphone mute apply only while active.
     */
    protected void applyAudio() {
        if (state == ACTIVE) {
            audioManager.setSpeakerphoneOn(speakerOn);
            audioManager.setMicrophoneMute(muted);
        }
    }

    protected synchronized boolean moveTo(int from, int to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    protected interface Event {
        void send(SipCallListener l) throws RemoteException;
    }

    protected void post(final Event event) {
        handler.post(() -> deliver(event));
    }

    protected void deliver(Event event) {
        try {
            event.send(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
