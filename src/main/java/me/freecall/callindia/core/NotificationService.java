/*
 * Runs a background timer while the service lives and records a daily-active event at most once
 * per stored calendar day. The timer fires 30 seconds after onCreate and then every 15 minutes.
 * Each tick compares a saved timestamp with the current time, and onDestroy cancels the timer.
 */
package me.freecall.callindia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import event.EventBuilder;

import util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

import account.PrefsManager;

public class NotificationService extends Service {
    private Timer timer;
    private long initialDelayMs = 30 * 1000L;
    private long periodMs = 15 * 60 * 1000L;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public void runPeriodicCheck() {
        PrefsManager prefs = PrefsManager.getInstance();
        long lastActiveTime = prefs.getLong("rpsra", 0L);
        long nowTime = System.currentTimeMillis();
        // The first check after install reads the default 0, which lies on a different day from
        // now, so the event is sent. After that, only a day change triggers it.
        if (!DateUtils.isSameDay(lastActiveTime, nowTime)) {
            // The new timestamp is stored before sending, so a later tick on the same day does
            // nothing.
            prefs.putLong("rpsra", nowTime);
            new EventBuilder().setDailyActive().send();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which restarts the timer
        // through onCreate.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                runPeriodicCheck();
            }
        }, initialDelayMs, periodMs);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

}
