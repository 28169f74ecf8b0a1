package util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import me.freecall.callindia.CallIndiaApplication;

/**
 * Plays the DTMF tone of a dial key, unless the ringer is silent or on vibrate.
 */
public class KeyTonePlayer {

    protected static final int TONE_MS = 150;
    protected static final int VOLUME = 80;
    /** The keys in the order of their tones: ToneGenerator.TONE_DTMF_0..9, TONE_DTMF_S, TONE_DTMF_P are 0..11. */
    protected static final String KEYS = "0123456789*#";

    protected static KeyTonePlayer instance;

    protected final AudioManager audioManager;
    protected final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, VOLUME);

    protected KeyTonePlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new KeyTonePlayer(context.getApplicationContext());
        }
    }

    public static synchronized KeyTonePlayer getInstance() {
        if (instance == null) {
            init(CallIndiaApplication.getContext());
        }
        return instance;
    }

    /**
     * Plays the tone of a digit, '*' or '#'.
     */
    public void play(String digit) {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            toneGenerator.startTone(KEYS.indexOf(digit), TONE_MS);
        }
    }
}
