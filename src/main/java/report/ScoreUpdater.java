package report;

import account.AccountManager;
import event.EventBuilder;

/**
 * Reports the outcome of a spin: its score, whether the placement ad was loaded and whether the
 * credit was added (event "spin_result"). The setters chain and the fields stay set for the next
 * report.
 */
public class ScoreUpdater {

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
        EventBuilder.report("spin_result", AccountManager.json("score", score, "ad_loaded", adLoaded, "success", success));
    }
}
