/*
 * Splash screen that fills a progress bar while an app-open ad loads, then shows the ad or
 * finishes. updateProgress reschedules itself every 100 ms on the main Handler until it finishes
 * the activity or hands off to the ad. With ads disabled the bar fills in 1.5 s. With ads enabled
 * it fills over 10 s, unless the ad is ready after the first second; StartupAdCallback then
 * finishes the activity when the ad closes or fails.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import me.freecall.indiacall.R;

import ads.AdManager;

import core.AppConfig;

public class StartupActivity extends Activity {

    private float progress;
    private Handler handler;
    private ProgressBar progressBar;
    private Runnable progressRunnable;
    private long startTime = 0;
    private boolean adEnabled = false;

    private void updateProgress() {

        boolean needStop = false;
        long curTime = System.currentTimeMillis();
        long passTime = curTime - startTime;

        // The ad is shown only when enabled, and not during the first second, even if it is
        // already loaded.
        boolean adReady = adEnabled && passTime >= 1000 && AdManager.getInstance().isAdReady("AppOpen");
        if (adReady) {
            AdManager.getInstance().showAd(this, "AppOpen", new StartupAdCallback(this));
            // Returning without rescheduling ends the polling loop; from here the ad callback
            // finishes the activity.
            return;
        }

        if (adEnabled) {
            // slower progress while waiting for the ad
            progress = passTime / 100.0f;
            if (progress > 100) {
                progress = 100;
            }
            progressBar.setProgress((int) progress);

            if (adReady || progress >= 100) {
                needStop = true;
                finish();
            }
        } else {
            // update progress
            progress = passTime / 15.0f;
            if (progress > 100) {
                progress = 100;
            }
            progressBar.setProgress((int) progress);

            if (progress >= 100) {
                needStop = true;
                finish();
            }
        }

        if (!needStop) {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    protected void finishStartup() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_startup_activity);

        progressBar = findViewById(R.id.StartupProgressBar);
        progress = 0;
        progressBar.setProgress(0);
        startTime = System.currentTimeMillis();
        // The ad flag is the value read before refresh is called.
        adEnabled = AppConfig.get().isAdEnabled();
        AppConfig.get().refresh();

        handler = new Handler();
        progressRunnable = () -> {
            updateProgress();
        };
        handler.postDelayed(progressRunnable, 100);
        AdManager.getInstance().loadAd(this, "AppOpen", null);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnable so updateProgress does not run after the activity is
        // destroyed.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
