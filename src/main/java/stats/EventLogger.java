package stats;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;

/**
 * A click on a server notice's button, sent to the server as event "notice_click" with the
 * notice id and the button ("positive" or "negative").
 */
public class EventLogger {

    public static final String NAME = "notice_click";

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
        JSONObject body = new JSONObject();
        try {
            body.put("name", NAME);
            body.put("nid", noticeId);
            body.put("button", button);
        } catch (JSONException e) {
            return;
        }
        AccountManager.getInstance().post("event", body);

        Context context = CallIndiaApplication.getContext();
        if (context != null) {
            Bundle params = new Bundle();
            params.putLong("nid", noticeId);
            params.putString("button", button);
            FirebaseAnalytics.getInstance(context).logEvent(NAME, params);
        }
    }
}
