package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import me.freecall.callindia.CallIndiaApplication;

/**
 * The app's settings and cached values in the SharedPreferences file "config". Setters return the
 * manager so calls chain into apply() or commit().
 */
public class PrefsManager {

    private static PrefsManager instance;

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    protected PrefsManager(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager(CallIndiaApplication.getContext());
        }
        return instance;
    }

    /**
     * Each put is applied at once; a chained apply() or commit() writes nothing new, commit()
     * waits for the disk.
     */
    public synchronized PrefsManager putInt(String key, int value) {
        editor.putInt(key, value).apply();
        return this;
    }

    public synchronized PrefsManager putLong(String key, long value) {
        editor.putLong(key, value).apply();
        return this;
    }

    public synchronized PrefsManager putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
        return this;
    }

    public synchronized PrefsManager putString(String key, String value) {
        editor.putString(key, value).apply();
        return this;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public synchronized void apply() {
        editor.apply();
    }

    public synchronized boolean commit() {
        return editor.commit();
    }

    /**
     * Made once and kept, so the server finds this device's account again.
     */
    public String getDeviceId() {
        String id = getString("device_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            putString("device_id", id).commit();
        }
        return id;
    }

    public PrefsManager setCallCountryCode(String code) {
        return putString("call_ccode", code);
    }

    public String getCallCountryCode() {
        return getString("call_ccode", "91");
    }

    public PrefsManager setPhoneCountryCode(String code) {
        return putString("phone_ccode", code);
    }

    /**
     * The name of the call country, looked up from its stored code.
     */
    public String getCountryName() {
        return CountryRepository.getInstance().getCountryByCode(getCallCountryCode()).name;
    }

    public String getSelectedCountry() {
        return getCountryName();
    }

    /**
     * The settings save switch; the call screen reads it as the auto-record setting.
     */
    public boolean isSaveEnabled() {
        return getBoolean("auto_record", false);
    }

    public PrefsManager setSaveEnabled(boolean enabled) {
        return putBoolean("auto_record", enabled);
    }

    public boolean isAutoRecordEnabled() {
        return isSaveEnabled();
    }

    /**
     * Points of the seven check-in days, as the server sent them; null before the first sync.
     */
    public int[] getCheckinPoints() {
        String text = getString("checkin_points", "");
        if (text.length() == 0) {
            return null;
        }
        String[] parts = text.split(",");
        int[] points = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            points[i] = Integer.parseInt(parts[i]);
        }
        return points;
    }

    public int[] getCheckinRange() {
        return getCheckinPoints();
    }

    public int getCheckinDay() {
        return getInt("checkin_day", 0);
    }

    public int getCheckinStatus() {
        return getInt("checkin_status", 2);
    }

    public int getLastScore() {
        return getInt("last_score", 0);
    }

    /**
     * Counts a spin that the server accepted, with its time.
     */
    public void recordSpin() {
        putInt("spin_count", getInt("spin_count", 0) + 1).putLong("spin_time", System.currentTimeMillis());
    }

    /**
     * The rewarded credit that the server failed to add, restored later; 0 when none.
     */
    public int getPendingCredit() {
        return getInt("pending_credit", 0);
    }

    public PrefsManager setPendingCredit(int credit) {
        return putInt("pending_credit", credit);
    }

    public String getPendingCustomData() {
        return getString("pending_custom_data", "");
    }

    public PrefsManager setPendingCustomData(String customData) {
        return putString("pending_custom_data", customData);
    }

    public PrefsManager setUtmSource(String source) {
        return putString("utm_source", source);
    }
}
