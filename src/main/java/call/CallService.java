package call;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.xcall.sipsdk.SipSdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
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
 * looper. A call goes dialing (after the dial is accepted) → ringing (onCallDialing) → connected
 * (onCallConnected); a remote end gives onCallHungUp(200), a failure onCallFailed(code).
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
        default void onCallDialing() {
        }

        default void onCallConnected() {
        }

        /** The call was dropped by this side before it got anywhere (a new call or a reset). */
        default void onCallCancelled() {
        }

        /** SIP-style code: 404 number not callable, 486 busy or declined, 408 timeout, 503 no SDK. */
        default void onCallFailed(int reason) {
        }

        /** 200 when the far end hung up a connected call. */
        default void onCallHungUp(int code) {
        }

        /** SIP progress code (100 trying, 180 ringing, 200 answered). */
        default void onCallProgress(int code) {
        }

        /** The call is over and its resources are released. */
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
    protected boolean inCall = false;
    // onEnded events still to come for calls this side disconnected.
    protected int localEnds = 0;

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
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Binds the SDK on first use and registers the event listener with it.
     */
    protected synchronized SipCall getSip() {
        if (sipCall == null) {
            Context context = CallIndiaApplication.getContext();
            if (context == null) {
                return null;
            }
            IBinder binder = SipSdk.getCallBinder(context);
            SipCall sip = SipCall.Stub.asInterface(binder);
            try {
                sip.setListener(sipListener);
                sipCall = sip;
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
        SipCall sip = getSip();
        if (sip != null) {
            try {
                sip.connect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dials a full number ("00" + country code + number). Call on the main thread.
     */
    public void call(final String number) {
        // A call the previous screen left open is closed first.
        finishCall();
        inCall = true;
        state = DIALING;
        SipCall sip = getSip();
        if (sip == null) {
            fail(503);
            return;
        }
        try {
            if (!sip.canCall(number)) {
                fail(404);
                return;
            }
            sip.setMuted(muted);
            sip.setSpeaker(speakerOn);
            sip.dial(number);
        } catch (RemoteException e) {
            e.printStackTrace();
            fail(500);
            return;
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
        String digits = number.startsWith("00") ? number.substring(2) : number;
        String code = "";
        for (CountryEntry group : CountryRepository.getInstance().getGroups()) {
            for (CountryInfo info : group.getCountries()) {
                if (info.code != null && info.code.length() > code.length() && digits.startsWith(info.code)) {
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
     * Disconnects the SIP call if one is up; its onEnded is then not taken for a remote end.
     */
    protected void dropCall() {
        stopRecording();
        if (state != IDLE) {
            state = IDLE;
            SipCall sip = getSip();
            if (sip != null) {
                try {
                    localEnds++;
                    sip.disconnect();
                } catch (RemoteException e) {
                    localEnds--;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hangs up on this side.
     */
    public void hangUp() {
        dropCall();
    }

    /**
     * Closes the current call after a hang-up, a remote end or a failure: the SIP call and the
     * recorder are stopped, mute and speaker go back off, and listeners hear onCallEnded once.
     */
    public void finishCall() {
        dropCall();
        muted = false;
        speakerOn = false;
        if (inCall) {
            inCall = false;
            dispatch(new Notice() {
                public void send(CallServiceListener l) {
                    l.onCallEnded();
                }
            });
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        SipCall sip = getSip();
        if (sip != null) {
            sip.setMuted(mute);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        SipCall sip = getSip();
        if (sip != null) {
            try {
                sip.setSpeaker(on);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Sends the tones into a connected call; false when none is connected or the SDK refuses.
     */
    public boolean sendDtmf(String tones) {
        SipCall sip = getSip();
        if (sip == null || state != CONNECTED) {
            return false;
        }
        try {
            return sip.sendDtmf(tones);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records the microphone into a WAV file (8 kHz, mono, 16 bit) at path; false when the
     * recorder cannot start.
     */
    public synchronized boolean startRecording(String path) {
        stopRecording();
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
        this.phone = phone == null ? "" : phone;
    }

    public void setCredentials(String token, String secret) {
        this.token = token == null ? "" : token;
        this.secret = secret == null ? "" : secret;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    /**
     * Drops a running call (listeners hear onCallCancelled) and forgets the account's phone and
     * credentials.
     */
    public void reset() {
        handler.post(new Runnable() {
            public void run() {
                if (inCall) {
                    dropCall();
                    dispatch(new Notice() {
                        public void send(CallServiceListener l) {
                            l.onCallCancelled();
                        }
                    });
                    finishCall();
                }
            }
        });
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
                        // Ends of earlier calls arrive before the new call rings.
                        localEnds = 0;
                        state = RINGING;
                        dispatch(new Notice() {
                            public void send(CallServiceListener l) {
                                l.onCallProgress(180);
                                l.onCallDialing();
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
                                l.onCallProgress(200);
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
                    if (localEnds > 0) {
                        localEnds--;
                        return;
                    }
                    if (state == CONNECTED) {
                        state = IDLE;
                        stopRecording();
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
                if (state == IDLE) {
                    return;
                }
                int code = def;
                if (reason != null) {
                    String digits = reason.trim().replaceFirst("^([0-9]+).*$", "$1");
                    if (digits.length() > 0 && digits.length() < 5 && digits.matches("[0-9]+")) {
                        code = Integer.parseInt(digits);
                    }
                }
                stopRecording();
                fail(code);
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
            try {
                int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, RATE / 5 * 2));
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    return false;
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                writeHeader();
                audioRecord.startRecording();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (audioRecord != null) {
                    audioRecord.release();
                }
                closeQuietly();
                return false;
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[RATE / 10 * 2];
            long start = System.currentTimeMillis();
            try {
                while (running) {
                    long allowed = (System.currentTimeMillis() - start) * RATE * 2 / 1000;
                    if (dataBytes + buffer.length > allowed) {
                        Thread.sleep(20);
                        continue;
                    }
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        break;
                    }
                    if (n == 0) {
                        Thread.sleep(20);
                        continue;
                    }
                    out.write(buffer, 0, n);
                    dataBytes += n;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void finish() {
            running = false;
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            try {
                writeHeader();
            } catch (IOException e) {
                e.printStackTrace();
            }
            closeQuietly();
        }

        protected void writeHeader() throws IOException {
            byte[] h = new byte[44];
            put(h, 0, "RIFF");
            le(h, 4, 36 + dataBytes, 4);
            put(h, 8, "WAVEfmt ");
            le(h, 16, 16, 4);       // fmt chunk size
            le(h, 20, 1, 2);        // PCM
            le(h, 22, 1, 2);        // mono
            le(h, 24, RATE, 4);
            le(h, 28, RATE * 2, 4); // byte rate
            le(h, 32, 2, 2);        // block align
            le(h, 34, 16, 2);       // bits per sample
            put(h, 36, "data");
            le(h, 40, dataBytes, 4);
            out.seek(0);
            out.write(h);
            out.seek(44 + dataBytes);
        }

        protected static void put(byte[] b, int at, String s) {
            for (int i = 0; i < s.length(); i++) {
                b[at + i] = (byte) s.charAt(i);
            }
        }

        protected static void le(byte[] b, int at, long v, int n) {
            for (int i = 0; i < n; i++) {
                b[at + i] = (byte) (v >> (8 * i));
            }
        }

        protected void closeQuietly() {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;
            }
        }
    }
}
