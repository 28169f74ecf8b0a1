package event;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

/**
 * A typed log record (e.g. type 7: the credits store opened, type 3: an order error with its code
 * and reason), sent to the server as event "event_log".
 */
public class EventLogBuilder {

    public static final String NAME = "event_log";

    protected int type = 0;
    protected int code = 0;
    protected String reason = "";

    public EventLogBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public EventLogBuilder setCode(int code) {
        this.code = code;
        return this;
    }

    public EventLogBuilder setReason(String reason) {
        this.reason = reason != null ? reason : "";
        return this;
    }

    public void send() {
        JSONObject body = new JSONObject();
        try {
            body.put("name", NAME);
            body.put("type", type);
            body.put("code", code);
            body.put("reason", reason);
        } catch (JSONException e) {
            return;
        }
        AccountManager.getInstance().post("event", body);
    }
}
