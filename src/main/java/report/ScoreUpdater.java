package report;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;

/**
 * Reports the outcome of a spin: its score, whether the placement ad was loaded and whether the
 * credit was added. Sent to the server as event "spin_result". The setters chain and the fields
 * stay set for the next report.
 */
public class ScoreUpdater {

    public static final String NAME = "spin_result";

    protected int score = 0;
    protected boolean adLoaded = false;
    protected boolean success = false;

    public ScoreUpdater setScore(int score) {
        this.score = score;
        return this;
    }

    public ScoreUpdater setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
        return this;
    }

    public ScoreUpdater setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public void report() {
        JSONObject body = new JSONObject();
        try {
            body.put("name", NAME);
            body.put("score", score);
            body.put("ad_loaded", adLoaded);
            body.put("success", success);
        } catch (JSONException e) {
            return;
        }
        AccountManager.getInstance().post("event", body);

        Context context = CallIndiaApplication.getContext();
        if (context != null) {
            Bundle params = new Bundle();
            params.putLong("score", score);
            params.putLong("ad_loaded", adLoaded ? 1 : 0);
            params.putLong("success", success ? 1 : 0);
            FirebaseAnalytics.getInstance(context).logEvent(NAME, params);
        }
    }
}
