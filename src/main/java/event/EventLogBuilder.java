package event;

import account.AccountManager;

/**
 * A typed log record (e.g. type 7: the credits store opened, type 3: an order error with its code
 * and reason), event "event_log".
 */
public class EventLogBuilder {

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
        this.reason = reason;
        return this;
    }

    public void send() {
        EventBuilder.report("event_log", AccountManager.json("type", type, "code", code, "reason", reason));
    }
}
