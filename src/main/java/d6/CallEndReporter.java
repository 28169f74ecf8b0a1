package d6;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

/**
 * Reports the end of a call to the server, which charges the call's credits from it.
 */
public class CallEndReporter {

    protected String userId = "";
    protected String number = "";
    protected int state;
    protected int endCode;
    protected int duration;

    public CallEndReporter setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
        return this;
    }

    public CallEndReporter setNumber(String number) {
        this.number = number == null ? "" : number;
        return this;
    }

    /** Furthest phase reached: 1 dialing, 2 ringing, 3 connected. */
    public CallEndReporter setState(int state) {
        this.state = state;
        return this;
    }

    public CallEndReporter setEndCode(int endCode) {
        this.endCode = endCode;
        return this;
    }

    /** Talk time in seconds. */
    public CallEndReporter setDuration(int seconds) {
        this.duration = seconds;
        return this;
    }

    protected JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            if (userId.length() > 0) {
                body.put("user_id", userId);
            }
            body.put("number", number);
            body.put("state", state);
            body.put("end_code", endCode);
            body.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public void send() {
        AccountManager.getInstance().post("call_end", toJson());
    }
}
