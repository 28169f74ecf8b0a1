// Plain stand-in for Firebase Analytics (not the real SDK): logged events go to logcat and to a
// small in-memory list instead of an analytics backend.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 200;

    private static FirebaseAnalytics instance = null;

    private final ArrayList<String> events = new ArrayList<String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps "name" or "name {params}" for the last MAX_EVENTS events; the oldest goes first.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        if (params != null && !params.isEmpty()) {
            sb.append(" {");
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
                first = false;
            }
            sb.append('}');
        }
        String line = sb.toString();
        Log.d(TAG, "logEvent: " + line);
        synchronized (events) {
            events.add(line);
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
    }

    /**
     * Stand-in only (the real SDK has no such call): the events logged so far, oldest first.
     */
    public List<String> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
