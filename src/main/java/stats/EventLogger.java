package stats;

import account.AccountManager;
import event.EventBuilder;

/**
 * A click on a server notice's button (event "notice_click" with the notice id and the button,
 * "positive" or "negative").
 */
public class EventLogger {

    protected int noticeId = 0;
    protected String button = "";

    public EventLogger setNoticeId(int nid) {
        this.noticeId = nid;
        return this;
    }

    public EventLogger negativeClicked() {
        this.button = "negative";
        return this;
    }

    public EventLogger positiveClicked() {
        this.button = "positive";
        return this;
    }

    public void send() {
        EventBuilder.report("notice_click", AccountManager.json("nid", noticeId, "button", button));
    }
}
