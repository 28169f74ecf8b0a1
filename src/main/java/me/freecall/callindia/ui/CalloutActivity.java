/*
 * Places an outgoing call through the CallService singleton and runs the in-call screen until the
 * activity finishes. CallService listener callbacks record the call state, times and end code in
 * fields, and send the auto-record message on connect. A CalloutHandler tick (message 1, first
 * after 1 s, then every 500 ms) reads those fields to redraw the status line, balance and timers.
 * An end state instead schedules message 2, which saves and reports the call and returns a result
 * to MainActivity. Mute, speaker, recording and keypad DTMF go through CallService, and a
 * proximity-sensor wake lock turns the screen off while something is near.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.AppStorage;
import util.DateUtils;
import util.KeyTonePlayer;
import util.FileStore;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import d6.CallRequestBuilder;
import d6.CallEndReporter;
import call.CallService;
import account.AccountManager;
import account.PrefsManager;
import z5.CallRecord;
import z5.CallRecordStore;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.indiacall.R;

public class CalloutActivity extends Activity implements View.OnClickListener, CallService.CallServiceListener {

    /**
     * Created in onCreate with the no-argument constructor, so it runs on that thread's Looper.
     */
    protected class CalloutHandler extends Handler {

        public CalloutHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            // Message 1 redraws the state and reschedules itself, 2 saves the call record and
            // closes the screen, and 3 starts recording if auto-record is on.
            switch (msg.what) {
                case 1:
                    updateCallState();
                    break;
                case 2:
                    saveCallRecord();
                    break;
                case 3:
                    startAutoRecording();
                    break;
            }
        }
    }

    protected Handler handler;

    protected TextView stateText;

    protected TextView numberText;

    protected TextView rateText;

    protected TextView balanceText;

    protected TextView remainTimeText;

    protected TextView muteText;

    protected TextView speakerText;

    protected TextView recordingText;

    protected ImageView hangupImage;

    protected ImageView keyboardImage;

    protected Button muteButton;

    protected Button speakerButton;

    protected Button recordingButton;

    protected View voiceButtonArea;

    protected View roundRectArea;

    protected View numberArea;

    protected Map<Number, String> numberLabels;

    protected String dialedDigits = "";

    protected Vibrator vibrator;

    // 1 dialing, 2 ringing, 3 connected, 4 hung up, 5 failed
    protected int callState;

    /**
     * Unlike callState, this is only ever set to 1, 2 or 3, so after a hang-up or failure it still
     * holds the furthest phase reached; it is saved as the record's state.
     */
    protected int statePhase;

    /**
     * Set by onCallFailed or onCallHungUp; 603 is this side's hang-up, -111 a cancelled call, and
     * updateCallState treats 200 as a normal end.
     */
    protected int endCode = 0;

    protected boolean wasConnected = false;

    /**
     * Cycles 0, 1, 2 to animate zero to two trailing dots on the dialing and ringing text.
     */
    protected int dotCount = 0;

    protected long startTime = 0;

    protected String phoneNumber;

    protected String countryCode;

    protected String countryName;

    /**
     * Cost per minute in the same units as balance; it is used as a divisor, which is why onCreate
     * rejects zero.
     */
    protected int callRate;

    protected int balance;

    /**
     * Stays 0 until onCallConnected, and updateBalance skips the live charge while it is 0.
     */
    protected long connectTime = 0;

    protected long endTime = 0;

    protected int remainMinutes = 0;

    protected boolean muted = false;

    protected boolean speakerOn = false;

    protected boolean recording = false;

    protected boolean keyboardVisible = false;

    protected long recordStartTime = 0;

    /**
     * Time of the last accepted record click, used to ignore clicks closer than 300 ms.
     */
    protected long lastRecordClickTime = 0;

    /**
     * Non-empty while a recording file exists that saveRecording has not yet handed to FileStore.
     */
    protected String recordFileName = "";

    /**
     * Set by updateBalance when the charge passes the balance; the next connected tick then hangs
     * up.
     */
    protected boolean balanceExhausted;

    protected SensorManager sensorManager;

    protected Sensor sensor;

    protected SensorEventListener proximityListener;

    protected WakeLock wakeLock;

    protected void updateMuteButton(boolean muting) {

        if(muting) {

            muteButton.setBackgroundResource(R.drawable.mute_press);
        }
        else {

            muteButton.setBackgroundResource(R.drawable.mute);
        }
    }

    /**
     * When recording is not possible, the button and label are dimmed; otherwise the pressed image
     * is shown without resetting the label, so the elapsed recording time set by updateElapsedText
     * stays visible.
     */
    protected void updateRecordingButton(boolean possible, boolean onPress) {

        if(possible == false) {

            recordingButton.setBackgroundResource(R.drawable.recording);
            // 0xFF / 5 is 51 of 255, roughly 20% opacity to match the 0.2 text alpha.
            recordingButton.getBackground().setAlpha(0xFF / 5);
            recordingText.setText(R.string.callout_recording_text);
            recordingText.setAlpha(0.2f);
        }
        else {

            recordingButton.getBackground().setAlpha(0xFF);
            recordingText.setAlpha(1.0f);

            if(onPress) {
                recordingButton.setBackgroundResource(R.drawable.recording_press);
            }
            else{
                recordingButton.setBackgroundResource(R.drawable.recording);
                recordingText.setText(R.string.callout_recording_text);
            }
        }
    }

    protected void updateSpeakerButton(boolean isSpeaker) {

        if(isSpeaker) {

            speakerButton.setBackgroundResource(R.drawable.speaker_press);
        }
        else {
            speakerButton.setBackgroundResource(R.drawable.speaker);
        }
    }

    /**
     * The first call shows the starting balance and whole minutes, e.g. balance 1000 at rate 30
     * gives 33. Later calls charge per started minute since connect: at 90 s elapsed, 2 minutes
     * cost 60, leaving 940, or 31 minutes.
     */
    protected void updateBalance(boolean first) {

        int minutes = 0;
        if(first) {

            balanceText.setText(formatBalance(balance));

            remainMinutes = balance / callRate;

            remainTimeText.setText(remainMinutes + getString(R.string.callout_reamin_time_unit));
        }
        else{

            if(connectTime > 0) {

                long elapsed = System.currentTimeMillis() - connectTime; // msec
                // Integer division plus one counts the current minute as already charged, so 0 ms
                // bills 1 minute and 60,000 ms bills 2.
                minutes = (int)(elapsed / 60000) + 1;

                int remainingBalance = balance - (minutes * callRate);

                // With balance 1000 and rate 30, minute 34 costs 1020; the shortfall is clamped to
                // 0 and the exhausted flag makes the next tick hang up.
                if(remainingBalance < 0) {

                    balanceExhausted = true;
                    remainingBalance = 0;
                }

                minutes = remainingBalance / callRate;

                // The labels are redrawn only when the whole-minute count changes, so the balance
                // text updates once per minute, not on every 500 ms tick.
                if(minutes != remainMinutes) {

                    balanceText.setText(formatBalance(remainingBalance));
                    remainMinutes = minutes;

                    // At 33 minutes the example leaves 10, less than one rate, so the "not enough
                    // for one minute" tip replaces the count.
                    if(remainMinutes == 0) {

                        remainTimeText.setText(getString(R.string.callout_tip_no_enough_one_minute));
                    }
                    else{

                        remainTimeText.setText(remainMinutes + getString(R.string.callout_reamin_time_unit));
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a recording has started, because recordStartTime stays 0 until then.
     */
    protected void updateElapsedText() {

        if(recordStartTime > 0) {

            long elapsed = System.currentTimeMillis() - recordStartTime;
            String elapsedText = DateUtils.formatDuration(elapsed);
            recordingText.setText(elapsedText);
        }
    }

    public String formatBalance(int balance) {

        // The pattern groups thousands with the default locale's separator, e.g. 12345 becomes
        // "12,345" in an English locale.
        DecimalFormat df = new DecimalFormat("#,###");

        return df.format(balance);
    }

    protected String dotsFor(int n) {

        String text = "";

        for(int i = 0; i < n; i ++) {

            text += ".";
        }

        return text;
    }

    /**
     * The map keys are Integers boxed from the R.id ints, so onClick's containsKey(id) boxes the
     * clicked id the same way and finds a match.
     */
    protected void setupKeypad() {

        numberLabels = new HashMap<Number, String>();
        numberLabels.put(R.id.number_one, getString(R.string.number_one));
        numberLabels.put(R.id.number_two, getString(R.string.number_two));
        numberLabels.put(R.id.number_three, getString(R.string.number_three));
        numberLabels.put(R.id.number_four, getString(R.string.number_four));
        numberLabels.put(R.id.number_five, getString(R.string.number_five));
        numberLabels.put(R.id.number_six, getString(R.string.number_six));
        numberLabels.put(R.id.number_seven, getString(R.string.number_seven));
        numberLabels.put(R.id.number_eight, getString(R.string.number_eight));
        numberLabels.put(R.id.number_nine, getString(R.string.number_nine));
        numberLabels.put(R.id.number_zero, getString(R.string.number_zero));
        numberLabels.put(R.id.number_star, getString(R.string.number_star));
        numberLabels.put(R.id.number_pound, getString(R.string.number_pound));

        for(Number number : numberLabels.keySet()) {

            // Ids with no view in the current layout are skipped rather than failing.
            View view = findViewById(number.intValue());

            if(view != null) {

                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Besides returning the full path, this stores the bare file name in recordFileName, which
     * saveRecording later uses to find the file; mkdir creates only the last directory level.
     */
    protected String createRecordFile() {

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

        recordFileName = fmt.format(new Date()) + ".wav";

        String recordPath = AppStorage.getRecordDir(this);
        File dir = new File(recordPath);

        if(dir.exists() == false) {

            dir.mkdir();
        }

        return AppStorage.getRecordDir(this) + File.separator + recordFileName;
    }

    /**
     * Here the ringing callback moves the screen to the ringing display (state and phase 2) and
     * clears any earlier times.
     */
    @Override
    public void onCallRinging() {

        connectTime = 0;
        endTime = 0;
        callState = 2;
        statePhase = 2;
    }

    /**
     * The listener is added before the extras are checked, so even an early finish leaves it
     * registered until onDestroy removes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callout);

        handler = new CalloutHandler();

        stateText = findViewById(R.id.callout_state);
        numberText = findViewById(R.id.callout_number);
        rateText = findViewById(R.id.callout_rate_value);
        balanceText = findViewById(R.id.callout_balance_value);
        remainTimeText = findViewById(R.id.callout_remain_time_value);

        muteText = findViewById(R.id.callout_mute_text);
        speakerText = findViewById(R.id.callout_speaker_text);
        recordingText = findViewById(R.id.callout_recording_text);

        hangupImage = findViewById(R.id.callout_hangup);
        hangupImage.setOnClickListener(this);

        keyboardImage = findViewById(R.id.keyboard);
        keyboardImage.setOnClickListener(this);

        muteButton =findViewById(R.id.callout_mute);
        muteButton.setOnClickListener(this);

        speakerButton =findViewById(R.id.callout_speaker);
        speakerButton.setOnClickListener(this);

        recordingButton =findViewById(R.id.callout_recording);
        recordingButton.setOnClickListener(this);

        voiceButtonArea =findViewById(R.id.voice_btn_area);
        roundRectArea =findViewById(R.id.callout_round_rect_area);
        numberArea = findViewById(R.id.number_area);

        setupKeypad();

        CallService callService = CallService.getInstance();

        callService.addListener(this);

        balanceExhausted = false;

        // Starts in dialing state; the ringing and connected callbacks move it forward.
        callState = 1;
        dotCount = 0;
        statePhase = 1;

        startTime = System.currentTimeMillis();

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        phoneNumber = bundle.getString("number");
        countryCode = bundle.getString("ccode");
        countryName = bundle.getString("cname");
        callRate = bundle.getInt("call_rate");
        balance = bundle.getInt("balance");

        // Any zero or empty extra closes the screen before a call is placed, which also keeps the
        // later divisions by callRate from dividing by zero.
        if(callRate == 0 || phoneNumber == null || phoneNumber.length() == 0 ||
            countryCode == null || countryCode.length() == 0 || balance == 0 ||
            countryName == null || countryName.length() == 0)
        {
            finish();

            return;
        }

        remainMinutes = balance / callRate;

        updateNumberText();
        rateText.setText(callRate + " " + getString(R.string.callout_call_rate_unit));

        updateBalance(true);

        // Speaker and mute start from the service's current settings, so the buttons match the
        // audio state already in effect.
        boolean speaker = callService.isSpeakerOn();

        wasConnected = false;

        speakerOn = speaker;
        updateSpeakerButton(speakerOn);

        muted = callService.isMuted();
        updateMuteButton(muted);

        // Recording stays dimmed until the connected callback's message 3 re-enables it.
        updateRecordingButton(false, false);

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if(sensor != null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Call:CalloutActivity");

            proximityListener = new SensorEventListener() {

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {

                    if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

                        // The first value is the distance reported by the sensor; anything at or
                        // below 1 counts as near and takes the proximity wake lock so the screen
                        // turns off.
                        if (event.values[0] <= 1) {
                            // object is near to the sensor
                            // power screen off

                            if(wakeLock != null && !wakeLock.isHeld()) {

                                wakeLock.acquire();
                            }
                        }
                        else {

                            // object is not near to the sensor
                            // power screen on

                            if(wakeLock != null && wakeLock.isHeld()) {

                                wakeLock.release();
                            }
                        }
                    }
                }
            };

            // On failed registration both fields are nulled so onDestroy does not unregister a
            // listener that was never added.
            boolean registered = sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_UI);

            if(!registered) {

                sensorManager = null;
                sensor = null;
            }
        }
        else {

            sensorManager = null;
        }

        // The dialed string is "00", the country code and the number, e.g. code "91" and number
        // "12345" give "009112345".
        callService.call("00" + countryCode + phoneNumber);

        // Only this first tick is sent here; each state 1–3 tick schedules the next one.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Message 3 runs auto-recording through the handler rather than in this callback.
     */
    @Override
    public void onCallConnected() {

        connectTime = System.currentTimeMillis();
        callState = 3;
        wasConnected = true;
        statePhase = 3;

        handler.sendEmptyMessage(3);
        vibrator.vibrate(200);
    }

    @Override
    public void onCallCancelled() {

        // The -111 code marks the failure as a cancel, for which onCallFailed skips finishCall.
        onCallFailed(-111);
    }

    @Override
    public void onCallFailed(int reason) {

        // State 5 makes the next tick show failure and schedule message 2.
        callState = 5;
        endCode = reason;
        endTime = System.currentTimeMillis();

        if(reason != -111) {

            CallService.getInstance().finishCall();
        }
    }

    @Override
    public void onCallHungUp(int code) {

        // Only the first hang-up is handled, so a later report cannot overwrite the end code and
        // time or vibrate twice; hangUp itself calls this with 603.
        if(callState != 4) {

            endCode = code;
            callState = 4;
            endTime = System.currentTimeMillis();

            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);

            CallService callService = CallService.getInstance();
            callService.finishCall();
        }
    }

    @Override
    public void onCallAccepted() {

    }

    @Override
    public void onCallProgress(int code) {

    }

    /**
     * The back key is swallowed, so the screen closes through the early exit in onCreate or
     * through saveCallRecord.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * Any recording file still pending is handed to FileStore here so it is kept even if the
     * screen closes mid-recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CallService callService = CallService.getInstance();

        callService.removeListener(this);

        if(sensorManager != null && sensor != null) {

            sensorManager.unregisterListener(proximityListener, sensor);
        }

        if(wakeLock != null && wakeLock.isHeld()) {

            wakeLock.release();
        }

        saveRecording();
    }

    /**
     * Each key plays a tone, vibrates, is appended to the shown number and is sent to the call as
     * DTMF.
     */
    protected void onDigitPressed(String number) {

        KeyTonePlayer.getInstance().play(number);

        vibrator.vibrate(200);

        dialedDigits = dialedDigits + number;

        updateNumberText();

        CallService callService = CallService.getInstance();

        callService.sendDtmf(number);
    }

    /**
     * With the country code shown, "91", "12345" and dialed digits "1#" display as "+91 12345 1#".
     */
    protected void updateNumberText() {

        String phone = "";

        if(CallIndiaApplication.isShowCountryCode()) {

            phone = "+" + countryCode + " " + phoneNumber;
        }
        else{

            phone = phoneNumber;
        }

        if(dialedDigits != null && dialedDigits.length() > 0) {

            phone += (" " + dialedDigits);
        }

        numberText.setText(phone);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.callout_hangup) {

            hangUp();
        }
        else if (id == R.id.callout_mute) {

            toggleMute();
        }
        else if (id == R.id.callout_speaker) {

            toggleSpeaker();
        }
        else if (id == R.id.callout_recording) {

            onRecordClick();
        }
        else if (id == R.id.keyboard) {

            toggleKeyboard();
        }
        else {

            // Keypad ids are resolved through the map built in setupKeypad; any other id is
            // ignored.
            if(numberLabels.containsKey(id)) {

                String label = numberLabels.get(id);

                onDigitPressed(label);
            }
        }
    }

    /**
     * Clicks within 300 ms of the last accepted one are dropped, and the flag flips only while
     * connected; toggleRecording reads the flipped flag to choose start or stop.
     */
    protected void onRecordClick() {

        long now = System.currentTimeMillis();

        if((now - lastRecordClickTime) > 300) {

            lastRecordClickTime = now;

            if(callState == 3)
            {
                recording = !recording;

                toggleRecording();
            }
        }
    }

    /**
     * If starting fails, the flag is reset and the button is drawn unpressed; stopping clears the
     * start time and hands the file to FileStore.
     */
    protected void toggleRecording() {

        boolean recordingSuccess = recording;

        if(recording) {

            String filePath = createRecordFile();

            if(CallService.getInstance().startRecording(filePath)) {

                recordStartTime = System.currentTimeMillis();
            }
            else {

                recordingSuccess = false;
                recording = false;
            }
        }
        else {

           CallService.getInstance().stopRecording();

            recordStartTime = 0;

            saveRecording();
        }

        updateRecordingButton(true, recordingSuccess);
    }

    /**
     * Hides the call controls and calls onCallHungUp(603) directly, so the state becomes 4 without
     * waiting for the service to report the hang-up.
     */
    protected void hangUp() {

        CallService callService = CallService.getInstance();
        callService.hangUp();

        hangupImage.setVisibility(View.INVISIBLE);
        keyboardImage.setVisibility(View.INVISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        speakerButton.setVisibility(View.INVISIBLE);
        muteText.setVisibility(View.INVISIBLE);
        speakerText.setVisibility(View.INVISIBLE);

        recordingButton.setVisibility(View.INVISIBLE);
        recordingText.setVisibility(View.INVISIBLE);
        roundRectArea.setVisibility(View.VISIBLE);
        numberArea.setVisibility(View.INVISIBLE);

        keyboardVisible = false;

        // 603: hung up on this side
        onCallHungUp(603);
    }

    protected void toggleKeyboard() {

        // Swaps the keypad with the voice buttons and the rounded panel.
        keyboardVisible = !keyboardVisible;

        if (keyboardVisible) {

            voiceButtonArea.setVisibility(View.INVISIBLE);
            roundRectArea.setVisibility(View.INVISIBLE);
            numberArea.setVisibility(View.VISIBLE);
        } else {

            voiceButtonArea.setVisibility(View.VISIBLE);
            roundRectArea.setVisibility(View.VISIBLE);
            numberArea.setVisibility(View.INVISIBLE);
        }
    }

    protected void toggleMute() {

        // The local flag, seeded from the service in onCreate, decides both the service setting
        // and the button image.
        muted = !muted;

        CallService callService = CallService.getInstance();

        callService.setMute(muted);

        updateMuteButton(muted);
    }

    protected void toggleSpeaker() {

        speakerOn = !speakerOn;

        CallService callService = CallService.getInstance();
        callService.setSpeakerOn(speakerOn);

        updateSpeakerButton(speakerOn);
    }

    /**
     * Runs once per message 1. States 1–3 reschedule it every 500 ms; states 4 and 5 stop the
     * ticking and schedule message 2 after 3 s, so the end text stays visible before the screen
     * closes.
     */
    protected void updateCallState() {

        dotCount ++;
        dotCount %= 3;

        switch (callState) {

            case 1:

                stateText.setText(getString(R.string.call_state_dial) + dotsFor(dotCount));
                handler.sendEmptyMessageDelayed(1, 500);
                break;

            case 2:

                stateText.setText(getString(R.string.call_state_ring) + dotsFor(dotCount));
                updateElapsedText();
                handler.sendEmptyMessageDelayed(1, 500);
                break;

            case 3:

                long elapsed = System.currentTimeMillis() - connectTime;
                String elapsedText = DateUtils.formatDuration(elapsed);
                stateText.setText(getString(R.string.call_state_duration) + " " + elapsedText);
                updateBalance(false);
                updateElapsedText();
                handler.sendEmptyMessageDelayed(1, 500);

                // The next tick was already scheduled above, so after hangUp sets state 4 that
                // tick shows the end text and schedules the save.
                if(balanceExhausted) {

                    hangUp();
                }
                break;

            case 4:

                // A local hang-up shows the talk time only if the call had connected; before that
                // it shows the plain hang-up text.
                if(endCode == 603) {

                    if(wasConnected) {
                        elapsed = endTime - connectTime;
                        elapsedText = DateUtils.formatDuration(elapsed);
                        stateText.setText(getString(R.string.call_state_end) + " " + elapsedText);
                    }
                    else{

                        stateText.setText(R.string.call_state_hangup);
                    }
                }
                else  if(endCode == 200) {

                    elapsed = endTime - connectTime;
                    elapsedText = DateUtils.formatDuration(elapsed);
                    stateText.setText(getString(R.string.call_state_end) + " " + elapsedText);
                }
                else {

                    stateText.setText(R.string.call_state_failed);
                }

                handler.sendEmptyMessageDelayed(2, 3000);
                break;

            case 5:

                stateText.setText(R.string.call_state_failed);
                handler.sendEmptyMessageDelayed(2, 3000);
                break;
        }
    }

    /**
     * Enables the record button on connect; when the preference is on, setting the flag first
     * makes toggleRecording start a recording.
     */
    protected void startAutoRecording() {

        PrefsManager pm = PrefsManager.getInstance();

        recording = pm.isAutoRecordEnabled();

        updateRecordingButton(true, recording);

        if(recording) {

            toggleRecording();

            Toast.makeText(this, R.string.auto_recording_on, Toast.LENGTH_SHORT).show();
        }
    }

    protected void saveRecording() {

        if(recordFileName.length() > 0) {

            FileStore.save(AppStorage.getRecordDir(this), recordFileName);
            recordFileName = "";
        }
    }

    /**
     * Duration is counted only if the call reached the connected phase, e.g. ending 65,000 ms
     * after connect stores 65000 and reports 65 s. The result code 0 equals
     * Activity.RESULT_CANCELED; the extras carry the duration and final phase.
     */
    protected void saveCallRecord() {

        CallRecord callRecord = new CallRecord();

        callRecord.accountId = AccountManager.getInstance().getUserId();
        callRecord.phoneNumber = phoneNumber;
        callRecord.state = statePhase;
        callRecord.endCode = endCode;

        long duration = 0;

        if(callRecord.state == 3) {

            duration = endTime - connectTime;
        }

        callRecord.duration = (int) duration; // msec
        callRecord.startTime = startTime;
        callRecord.countryCode = countryCode;
        callRecord.countryName = countryName;

        CallRecordStore callStore = CallRecordStore.getInstance();
        callStore.add(callRecord);

        new CallEndReporter()
                .setUserId(AccountManager.getInstance().getUserId())
                .setNumber(phoneNumber)
                .setState(statePhase)
                .setEndCode(endCode)
                .setDuration(callRecord.duration / 1000)
                .send();

        Intent intent = new Intent(CalloutActivity.this, MainActivity.class);

        intent.putExtra("callTime", callRecord.duration);
        intent.putExtra("endState", callRecord.state);

        setResult(0, intent);

        finish();
    }

    /**
     * Builds and sends a call request from its parameters alone; none of this activity's fields
     * are read or changed.
     */
    @Override
    public void startCall(String phoneNumber, String ccode, int rate, int balance, int from, int callGapThreshold, int callGapAlarmSpan, int autoGuide, int autoRecord, int autoRedial) {

        CallRequestBuilder crb = new CallRequestBuilder();

        crb.setNumber(phoneNumber)
                .setCountryCode(ccode)
                .setRate(rate)
                .setBalance(balance)
                .setFrom(from)
                .setCallGapThreshold(callGapThreshold)
                .setCallGapAlarmSpan(callGapAlarmSpan)
                .setAutoGuide(autoGuide)
                .setAutoRecord(autoRecord)
                .setAutoRedial(autoRedial)
                .send();
    }
}
