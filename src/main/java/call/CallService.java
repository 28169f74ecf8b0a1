package call;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.xcall.sipsdk.SipSdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.AccountManager;
import account.CountryRepository;
import account.CountryRepository.CountryEntry;
import account.CountryRepository.CountryInfo;
import account.PrefsManager;
import me.freecall.callindia.CallIndiaApplication;
import sipcall.SipCall;
import sipcall.SipCallListener;

/**
 * Places calls through the SIP SDK and tells its listeners what happens, always on the main
 * looper. A call goes dialing (after the dial is accepted) → ringing (onCallRinging) → connected
 * (onCallConnected); a remote end gives onCallHungUp(200), a failure onCallFailed(code).
 * onCallCancelled, onCallEnded and onCallInfoUpdate are not fired here; the screens' overrides of
 * them have nothing a call needs.
 */
public class CallService {

    /**
     * Every callback has an empty body, so each screen overrides only what it uses.
     */
    public interface CallServiceListener {

        /** The SDK accepted the dial. */
        default void onCallAccepted() {
        }

        /** The far end is ringing. */
        default void onCallRinging() {
        }

        default void onCallConnected() {
        }

        default void onCallCancelled() {
        }

        /** SIP-style code: 404 number not callable, 486 busy or declined, 408 timeout. */
        default void onCallFailed(int reason) {
        }

        /** 200 when the far end hung up a connected call. */
        default void onCallHungUp(int code) {
        }

        /** SIP progress code the SDK reports (100 trying). */
        default void onCallProgress(int code) {
        }

        default void onCallEnded() {
        }

        /** A call is being placed: number without the country code, the code, rate and balance. */
        default void startCall(String phoneNumber, String ccode, int rate, int balance, int from,
                               int callGapThreshold, int callGapAlarmSpan, int autoGuide,
                               int autoRecord, int autoRedial) {
        }

        default void onCallInfoUpdate(String cname, String ccode, int free, int a_code,
                                      int d_pulse, int d_rate, int b_pulse,
                                      int b_rate, int b_p2p, int credit) {
        }
    }

    /** Fired on every listener. */
    protected interface Notice {
        void send(CallServiceListener listener);
    }

    protected static final int IDLE = 0;
    protected static final int DIALING = 1;
    protected static final int RINGING = 2;
    protected static final int CONNECTED = 3;

    protected static CallService instance;

    protected final List<CallServiceListener> listeners = new CopyOnWriteArrayList<CallServiceListener>();
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected SipCall sipCall;
    // The account's phone and credentials. The SipCall contract carries no sign-in, so they are
    // only kept here.
    protected String phone = "";
    protected String token = "";
    protected String secret = "";
    protected boolean muted = false;
    protected boolean speakerOn = false;

    // Touched on the main looper only.
    protected int state = IDLE;

    protected WavRecorder recorder;

    public static synchronized CallService getInstance() {
        if (instance == null) {
            instance = new CallService();
        }
        return instance;
    }

    protected CallService() {
    }

    public void addListener(CallServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CallServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Binds the SDK on first use and registers the event listener with it.
     */
    protected synchronized SipCall getSip() {
        if (sipCall == null) {
            sipCall = SipCall.Stub.asInterface(SipSdk.getCallBinder(CallIndiaApplication.getContext()));
            try {
                sipCall.setListener(sipListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return sipCall;
    }

    /**
     * Binds the SDK and registers with the call server. Safe off the main thread.
     */
    public void startSync() {
        try {
            getSip().connect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dials a full number ("00" + country code + number). Call on the main thread. A number the
     * SDK cannot call fails with its code (404).
     */
    public void call(final String number) {
        state = DIALING;
        SipCall sip = getSip();
        try {
            sip.setMuted(muted);
            sip.setSpeaker(speakerOn);
            sip.dial(number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        notifyCallStart(number);
        dispatch(new Notice() {
            public void send(CallServiceListener l) {
                l.onCallAccepted();
            }
        });
    }

    /**
     * Tells the listeners the call request: the country code is the longest known code that
     * starts the dialed digits.
     */
    protected void notifyCallStart(String number) {
        String digits = number.substring(2);
        String code = "";
        for (CountryEntry group : CountryRepository.getInstance().getGroups()) {
            for (CountryInfo info : group.getCountries()) {
                if (info.code.length() > code.length() && digits.startsWith(info.code)) {
                    code = info.code;
                }
            }
        }
        final String ccode = code;
        final String local = digits.substring(code.length());
        final int rate = AccountManager.getInstance().getCallRate();
        final int balance = AccountManager.getInstance().getCredits();
        final int autoRecord = PrefsManager.getInstance().isSaveEnabled() ? 1 : 0;
        dispatch(new Notice() {
            public void send(CallServiceListener l) {
                l.startCall(local, ccode, rate, balance, 0, 0, 0, 0, autoRecord, 0);
            }
        });
    }

    protected void fail(final int code) {
        state = IDLE;
        dispatch(new Notice() {
            public void send(CallServiceListener l) {
                l.onCallFailed(code);
            }
        });
    }

    /**
     * Hangs up on this side: the recorder stops and the SIP call is disconnected; its onEnded is
     * then not taken for a remote end.
     */
    public void hangUp() {
        stopRecording();
        state = IDLE;
        try {
            getSip().disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the current call after a hang-up, a remote end or a failure: the SIP call and the
     * recorder are stopped, mute and speaker go back off.
     */
    public void finishCall() {
        hangUp();
        muted = false;
        speakerOn = false;
    }

    public void setMute(boolean mute) {
        muted = mute;
        getSip().setMuted(mute);
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        try {
            getSip().setSpeaker(on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Sends the tones into the call; the SDK takes them only while the call is connected.
     */
    public void sendDtmf(String tones) {
        try {
            getSip().sendDtmf(tones);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the microphone into a WAV file (8 kHz, mono, 16 bit) at path; false when the
     * recorder cannot start.
     */
    public synchronized boolean startRecording(String path) {
        WavRecorder wav = new WavRecorder(new File(path));
        if (!wav.open()) {
            return false;
        }
        wav.start();
        recorder = wav;
        return true;
    }

    /**
     * Stops the recorder and completes the file header; the file is whole on return.
     */
    public synchronized void stopRecording() {
        if (recorder != null) {
            recorder.finish();
            recorder = null;
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCredentials(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Forgets the account's phone and credentials (the account changes only while no call runs).
     */
    public void reset() {
        phone = "";
        token = "";
        secret = "";
    }

    /**
     * Posts the notice to the main looper and gives it to every listener registered then.
     */
    protected void dispatch(final Notice notice) {
        handler.post(new Runnable() {
            public void run() {
                for (CallServiceListener l : listeners) {
                    notice.send(l);
                }
            }
        });
    }

    /**
     * SDK events, moved to the main looper before they touch the call state.
     */
    protected final SipCallListener.Stub sipListener = new SipCallListener.Stub() {

        public void onRinging() {
            handler.post(new Runnable() {
                public void run() {
                    if (state == DIALING) {
                        state = RINGING;
                        dispatch(new Notice() {
                            public void send(CallServiceListener l) {
                                l.onCallRinging();
                            }
                        });
                    }
                }
            });
        }

        public void onAnswered() {
            handler.post(new Runnable() {
                public void run() {
                    if (state == DIALING || state == RINGING) {
                        state = CONNECTED;
                        dispatch(new Notice() {
                            public void send(CallServiceListener l) {
                                l.onCallConnected();
                            }
                        });
                    }
                }
            });
        }

        public void onEnded() {
            handler.post(new Runnable() {
                public void run() {
                    if (state == CONNECTED) {
                        state = IDLE;
                        dispatch(new Notice() {
                            public void send(CallServiceListener l) {
                                l.onCallHungUp(200);
                            }
                        });
                    } else if (state != IDLE) {
                        // The far end dropped the call before answering.
                        fail(486);
                    }
                }
            });
        }

        public void onCallFailed(String reason) {
            failFromSdk(reason, 500);
        }

        public void onError(String reason) {
            failFromSdk(reason, 500);
        }

        public void onTimeout(int code) {
            failFromSdk(null, code > 0 ? code : 408);
        }

        public void onProgress(final int code) {
            dispatch(new Notice() {
                public void send(CallServiceListener l) {
                    l.onCallProgress(code);
                }
            });
        }

        public void onStatusChanged(String status) {
        }

        public void onHeld() {
        }

        public void onSignal(int strength) {
        }

        public void onQualityChanged(int quality) {
        }

        public void onCallDetails(String callID, String callerNumber, int state, int radioSignal,
                                  int radioQuality, int uplinkQuality, int downlinkQuality,
                                  int bandwidth, int sampleRate, int channels) {
        }
    };

    /**
     * The code is the number that starts the reason ("404 Not found" gives 404), else def.
     */
    protected void failFromSdk(final String reason, final int def) {
        handler.post(new Runnable() {
            public void run() {
                if (state != IDLE) {
                    fail(reason != null && reason.matches("[0-9]{3}\\b.*") ? Integer.parseInt(reason.substring(0, 3)) : def);
                }
            }
        });
    }

    /**
     * Microphone to WAV on its own thread. The header is written first with zero sizes and
     * completed in finish. Writes never run ahead of the wall clock, so a recorder that returns
     * at once (as in tests) still yields a file of the call's length.
     */
    protected static class WavRecorder extends Thread {

        protected static final int RATE = 8000;

        protected final File file;
        protected AudioRecord audioRecord;
        protected RandomAccessFile out;
        protected volatile boolean running = true;
        protected long dataBytes = 0;

        public WavRecorder(File file) {
            super("WavRecorder");
            this.file = file;
        }

        public boolean open() {
            int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, RATE / 5 * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return false;
            }
            try {
                out = new RandomAccessFile(file, "rw");
                writeHeader();
            } catch (IOException e) {
                e.printStackTrace();
                audioRecord.release();
                return false;
            }
            audioRecord.startRecording();
            return true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[RATE / 10 * 2];
            long start = System.currentTimeMillis();
            try {
                while (running) {
                    if (dataBytes + buffer.length > (System.currentTimeMillis() - start) * RATE * 2 / 1000) {
                        Thread.sleep(20);
                    } else {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        out.write(buffer, 0, n);
                        dataBytes += n;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void finish() {
            running = false;
            try {
                join();
                audioRecord.stop();
                audioRecord.release();
                writeHeader();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void writeHeader() throws IOException {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1) // fmt chunk size, PCM, mono
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16) // byte rate, block align, bits
                    .put("data".getBytes()).putInt((int) dataBytes);
            out.seek(0);
            out.write(h.array());
        }
    }
}
