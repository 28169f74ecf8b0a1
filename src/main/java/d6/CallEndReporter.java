package d6;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

/**
 * Reports the end of a call to the server, which charges the call's credits from it.
 */
public class CallEndReporter {

    protected final JSONObject body = new JSONObject();

    protected CallEndReporter put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public CallEndReporter setUserId(String userId) {
        return put("user_id", userId);
    }

    public CallEndReporter setNumber(String number) {
        return put("number", number);
    }

    /** Furthest phase reached: 1 dialing, 2 ringing, 3 connected. */
    public CallEndReporter setState(int state) {
        return put("state", state);
    }

    public CallEndReporter setEndCode(int endCode) {
        return put("end_code", endCode);
    }

    /** Talk time in seconds. */
    public CallEndReporter setDuration(int seconds) {
        return put("duration", seconds);
    }

    public void send() {
        AccountManager.getInstance().post("call_end", body);
    }
}
