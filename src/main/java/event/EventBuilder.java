package event;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;

/**
 * A named app event with an optional value, sent to the server as action "event" and logged to
 * analytics. For example new EventBuilder().setName("TipGpFiveStar").setValue(1).send().
 */
public class EventBuilder {

    public static final String NAME_DAILY_ACTIVE = "daily_active";
    public static final String NAME_APP_BEGIN = "app_begin";

    protected String name = "";
    protected Integer value = null;

    /** The once-a-day active-user event. */
    public EventBuilder setDailyActive() {
        this.name = NAME_DAILY_ACTIVE;
        return this;
    }

    /** The app-start event; value 1 marks a new user's first start. */
    public EventBuilder begin() {
        this.name = NAME_APP_BEGIN;
        return this;
    }

    public EventBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public EventBuilder setValue(int value) {
        this.value = value;
        return this;
    }

    /** Sends nothing without a name. */
    public void send() {
        if (name == null || name.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            if (value != null) {
                body.put("value", value.intValue());
            }
        } catch (JSONException e) {
            return;
        }
        AccountManager.getInstance().post("event", body);

        Context context = CallIndiaApplication.getContext();
        if (context != null) {
            Bundle params = new Bundle();
            if (value != null) {
                params.putLong("value", value.intValue());
            }
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        }
    }
}
