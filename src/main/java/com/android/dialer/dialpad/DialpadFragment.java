package com.android.dialer.dialpad;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import account.CountryRepository;
import account.PrefsManager;
import util.KeyTonePlayer;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.ui.CountrySelectActivity;
import me.freecall.indiacall.R;

/**
 * The dial screen: the typed number, the twelve keys with their tones, delete, the call key and
 * the country the call goes to (tapping it opens the country list). The listener gets the number;
 * the activity holding the fragment (a DialpadHost) slides it in and takes its back key. The
 * callbacks the app leaves empty (digits, keys, country change, opened, hidden, visibility) are
 * not called.
 */
public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * What the dialpad reports as it is used.
     */
    public interface DialpadListener {
        /** The call key was pressed with this number. */
        void onDialNumber(String number);

        /** A digit key 0-9 was pressed. */
        void onDialpadDigit(int digit);

        /** Any key was pressed: a KeyEvent key code (KEYCODE_0..9, STAR, POUND, DEL). */
        void onDialpadKey(int keyCode);

        /** The call country shown on the dialpad changed (after the country list). */
        void onDialpadTabChanged();
    }

    /**
     * The activity holding the dialpad: it slides the dialpad in and out.
     */
    public interface DialpadHost {
        /** The dialpad came on screen; the host plays its slide-in (see isAnimate). */
        void toggleDialpadView();

        void onDialpadOpened();

        void onDialpadHidden();

        /** View.VISIBLE or View.GONE. */
        void onDialpadVisibilityChanged(int visibility);

        /** The dialpad's back key; true when the host closed the dialpad. */
        boolean onDialpadBackPressed();
    }

    protected static final int[] KEY_IDS = {
            R.id.dialpad_key_0, R.id.dialpad_key_1, R.id.dialpad_key_2, R.id.dialpad_key_3,
            R.id.dialpad_key_4, R.id.dialpad_key_5, R.id.dialpad_key_6, R.id.dialpad_key_7,
            R.id.dialpad_key_8, R.id.dialpad_key_9, R.id.dialpad_key_star, R.id.dialpad_key_pound,
    };
    protected static final String KEYS = "0123456789*#";

    protected DialpadListener listener;
    protected boolean animate;
    /** Set until the host has slid the newly added dialpad in. */
    protected boolean pendingOpen = true;
    protected TextView digitsView;
    protected TextView countryText;
    protected ImageView countryFlag;

    public void setListener(DialpadListener listener) {
        this.listener = listener;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean isAnimate() {
        return animate;
    }

    /**
     * Places the dialpad by a fraction of its height below its place: 0 is fully shown.
     */
    public void setYFraction(float fraction) {
        getView().setTranslationY(fraction * getView().getHeight());
    }

    public String getDigits() {
        return digitsView.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialpad, container, false);
        digitsView = root.findViewById(R.id.dialpad_digits);
        countryText = root.findViewById(R.id.dialpad_country_text);
        countryFlag = root.findViewById(R.id.dialpad_country_flag);
        for (int id : KEY_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        View delete = root.findViewById(R.id.dialpad_delete);
        delete.setOnClickListener(this);
        delete.setOnLongClickListener(this);
        root.findViewById(R.id.dialpad_call).setOnClickListener(this);
        root.findViewById(R.id.dialpad_back).setOnClickListener(this);
        root.findViewById(R.id.dialpad_country).setOnClickListener(this);
        return root;
    }

    /**
     * Also runs on the way back from the country list, so the country is read again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCountry();
        if (pendingOpen) {
            opened();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            opened();
        }
    }

    /**
     * Only a dialpad that its host set up (with a listener) asks the host to slide it in; one the
     * system restored on its own is left alone.
     */
    protected void opened() {
        pendingOpen = false;
        if (listener != null) {
            getDialpadHost().toggleDialpadView();
        }
    }

    protected DialpadHost getDialpadHost() {
        return (DialpadHost) getActivity();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (KEY_IDS[i] == id) {
                pressKey(KEYS.charAt(i));
                return;
            }
        }
        if (id == R.id.dialpad_delete) {
            String digits = getDigits();
            if (digits.length() > 0) {
                digitsView.setText(digits.substring(0, digits.length() - 1));
            }
        } else if (id == R.id.dialpad_call) {
            String number = getDigits();
            if (number.length() > 0) {
                digitsView.setText("");
                listener.onDialNumber(number);
            }
        } else if (id == R.id.dialpad_back) {
            getDialpadHost().onDialpadBackPressed();
        } else if (id == R.id.dialpad_country) {
            startActivity(new Intent(getActivity(), CountrySelectActivity.class));
        }
    }

    /**
     * A long press on delete clears the number.
     */
    @Override
    public boolean onLongClick(View view) {
        digitsView.setText("");
        return true;
    }

    protected void pressKey(char key) {
        String text = String.valueOf(key);
        digitsView.append(text);
        KeyTonePlayer.getInstance().play(text);
    }

    /**
     * Shows the call country as "India (+91)" (the code only when the app shows codes) with its
     * flag.
     */
    protected void updateCountry() {
        CountryRepository.CountryInfo info = CountryRepository.getInstance().getCountry(PrefsManager.getInstance().getCountryName());
        String text = info.name;
        if (CallIndiaApplication.isShowCountryCode()) {
            text = getString(R.string.dialpad_country_with_code, info.name, info.code);
        }
        countryText.setText(text);
        countryFlag.setImageBitmap(info.getFlag());
    }
}
