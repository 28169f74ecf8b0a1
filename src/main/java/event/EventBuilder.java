package event;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;

/**
 * A named app event with an optional value, sent to the server as action "event" and logged to
 * analytics. For example new EventBuilder().setName("TipGpFiveStar").setValue(1).send().
 */
public class EventBuilder {

    protected String name = "";
    protected JSONObject params = new JSONObject();

    /** The once-a-day active-user event. */
    public EventBuilder setDailyActive() {
        return setName("daily_active");
    }

    /** The app-start event; value 1 marks a new user's first start. */
    public EventBuilder begin() {
        return setName("app_begin");
    }

    public EventBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public EventBuilder setValue(int value) {
        params = AccountManager.json("value", value);
        return this;
    }

    public void send() {
        report(name, params);
    }

    /**
     * Sends an event with its values to the server and logs it to analytics.
     */
    public static void report(String name, JSONObject params) {
        Bundle values = new Bundle();
        JSONArray keys = params.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            values.putString(keys.optString(i), params.opt(keys.optString(i)).toString());
        }
        FirebaseAnalytics.getInstance(CallIndiaApplication.getContext()).logEvent(name, values);
        try {
            AccountManager.getInstance().post("event", params.put("name", name));
        } catch (Exception ignored) {
        }
    }
}
