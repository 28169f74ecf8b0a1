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

    protected SipCallListener listener;
    protected volatile int state = IDLE;
    protected volatile boolean registered;
    protected volatile boolean muted;
    protected volatile boolean speakerOn;
    protected volatile boolean onHold;
    protected Runnable ringTimer;
    protected Runnable answerTimer;

    public SipCallImpl(Context context) {
        audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers with the (local) call server.
     */
    @Override
    public void connect() {
        registered = true;
        post(new Event() {
            public void send(SipCallListener l) throws RemoteException {
                l.onStatusChanged("registered");
            }
        });
    }

    /**
     * An outgoing number is "00", then 8 to 15 digits of country code and number.
     */
    @Override
    public boolean canCall(String number) {
        return number != null && number.matches("00[0-9]{8,15}");
    }

    @Override
    public synchronized void dial(final String number) {
        if (state != IDLE) {
            post(failure("486 Busy here"));
            return;
        }
        if (!canCall(number)) {
            post(failure("404 Not found: " + number));
            return;
        }
        registered = true;
        sentTones.clear();
        onHold = false;
        state = DIALING;
        post(new Event() {
            public void send(SipCallListener l) throws RemoteException {
                l.onProgress(100);
            }
        });
        ringTimer = new Runnable() {
            public void run() {
                if (moveTo(DIALING, RINGING)) {
                    deliver(new Event() {
                        public void send(SipCallListener l) {
                            l.onRinging();
                        }
                    });
                }
            }
        };
        answerTimer = new Runnable() {
            public void run() {
                if (moveTo(RINGING, ACTIVE)) {
                    applyAudio();
                    deliver(new Event() {
                        public void send(SipCallListener l) throws RemoteException {
                            l.onAnswered();
                        }
                    });
                }
            }
        };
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
        endCall();
    }

    /**
     * Stands for the far end hanging up (used by tests of the remote end).
     */
    public synchronized void endFromRemote() {
        if (state != IDLE) {
            endCall();
        }
    }

    protected void endCall() {
        handler.removeCallbacks(ringTimer);
        handler.removeCallbacks(answerTimer);
        state = IDLE;
        onHold = false;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMicrophoneMute(false);
        }
        post(new Event() {
            public void send(SipCallListener l) throws RemoteException {
                l.onEnded();
            }
        });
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
            endCall();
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

    @Override
    public synchronized void setHold(boolean hold) {
        if (state != ACTIVE || onHold == hold) {
            return;
        }
        onHold = hold;
        if (hold) {
            post(new Event() {
                public void send(SipCallListener l) throws RemoteException {
                    l.onHeld();
                }
            });
        }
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

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Sends tones (digits, '*', '#', A-D) into the active call; they are kept in order.
     */
    @Override
    public synchronized boolean sendDtmf(String tone) {
        if (state != ACTIVE || onHold || tone == null || !tone.matches("[0-9*#A-D]+")) {
            return false;
        }
        sentTones.add(tone);
        return true;
    }

    public synchronized List<String> getSentTones() {
        return new ArrayList<String>(sentTones);
    }

    @Override
    public synchronized void setListener(SipCallListener listener) {
        this.listener = listener;
    }

    /**
     * The audio routing follows the call: speaker and microphone mute apply only while active.
     */
    protected void applyAudio() {
        if (audioManager != null && state == ACTIVE) {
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

    protected Event failure(final String reason) {
        return new Event() {
            public void send(SipCallListener l) throws RemoteException {
                l.onCallFailed(reason);
            }
        };
    }

    protected interface Event {
        void send(SipCallListener l) throws RemoteException;
    }

    protected void post(final Event event) {
        handler.post(new Runnable() {
            public void run() {
                deliver(event);
            }
        });
    }

    protected void deliver(Event event) {
        SipCallListener l;
        synchronized (this) {
            l = listener;
        }
        if (l == null) {
            return;
        }
        try {
            event.send(l);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
