package util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.HashMap;
import java.util.Map;

import me.freecall.callindia.CallIndiaApplication;

/**
 * Plays the DTMF tone of a dial key, unless the ringer is silent or on vibrate.
 */
public class KeyTonePlayer {

    protected static final int TONE_MS = 150;
    protected static final int VOLUME = 80;

    protected static KeyTonePlayer instance;

    protected static final Map<String, Integer> TONES = new HashMap<String, Integer>();

    static {
        TONES.put("0", ToneGenerator.TONE_DTMF_0);
        TONES.put("1", ToneGenerator.TONE_DTMF_1);
        TONES.put("2", ToneGenerator.TONE_DTMF_2);
        TONES.put("3", ToneGenerator.TONE_DTMF_3);
        TONES.put("4", ToneGenerator.TONE_DTMF_4);
        TONES.put("5", ToneGenerator.TONE_DTMF_5);
        TONES.put("6", ToneGenerator.TONE_DTMF_6);
        TONES.put("7", ToneGenerator.TONE_DTMF_7);
        TONES.put("8", ToneGenerator.TONE_DTMF_8);
        TONES.put("9", ToneGenerator.TONE_DTMF_9);
        TONES.put("*", ToneGenerator.TONE_DTMF_S);
        TONES.put("#", ToneGenerator.TONE_DTMF_P);
        TONES.put("+", ToneGenerator.TONE_DTMF_0);
    }

    protected final AudioManager audioManager;
    protected ToneGenerator toneGenerator;

    protected KeyTonePlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, VOLUME);
        } catch (RuntimeException e) {
            // No tone generator on this device: keys stay silent.
            toneGenerator = null;
        }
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
     * Plays the tone of a digit, '*', '#' or '+'; other keys are silent. Returns whether a tone
     * started.
     */
    public boolean play(String digit) {
        Integer tone = digit == null ? null : TONES.get(digit);
        if (tone == null || toneGenerator == null) {
            return false;
        }
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return false;
        }
        return toneGenerator.startTone(tone, TONE_MS);
    }
}
