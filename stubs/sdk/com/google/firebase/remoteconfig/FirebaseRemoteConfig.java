// Plain stand-in for Firebase Remote Config (not the real SDK): "fetching" reads the local values
// file remote_config.json from the app's files dir (a JSON object, key -> string or object) in
// place of the Remote Config backend.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import remoteconfig.ConfigSettings;

public class FirebaseRemoteConfig {

    /** The values file, in the app's files dir. */
    public static final String VALUES_FILE = "remote_config.json";

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance = null;

    private final FirebaseApp app;
    private final ExecutorService executor;
    private final HashMap<String, String> defaults = new HashMap<String, String>();
    private HashMap<String, String> activated = new HashMap<String, String>();
    private ConfigSettings settings = new ConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "remote-config-fetch");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * One instance per initialised FirebaseApp: a new initializeApp starts with no activated
     * values, as a fresh process does.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * The minimum fetch interval is kept; reading the local file costs nothing, so every fetch
     * reads it.
     */
    public Task<Void> setConfigSettingsAsync(ConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /**
     * Values may be strings or anything else, kept as their string form.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (this) {
            defaults.clear();
            if (defaultsMap != null) {
                for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the values file on a background thread and activates it. The result is true when the
     * activated values changed. A missing file means no values are published; an unreadable or
     * malformed file fails the task and keeps the activated values.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HashMap<String, String> fetched = readValuesFile();
                synchronized (FirebaseRemoteConfig.this) {
                    if (fetched.equals(activated)) {
                        return Boolean.FALSE;
                    }
                    activated = fetched;
                    return Boolean.TRUE;
                }
            }
        });
    }

    /**
     * The activated value, else the default, else "".
     */
    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    private HashMap<String, String> readValuesFile() throws IOException, org.json.JSONException {
        HashMap<String, String> values = new HashMap<String, String>();
        Context context = app.getApplicationContext();
        File file = new File(context.getFilesDir(), VALUES_FILE);
        if (!file.exists()) {
            Log.d(TAG, "no values file " + file);
            return values;
        }

        JSONObject jobj = new JSONObject(new String(readAll(file), "UTF-8"));
        Iterator<String> keys = jobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jobj.get(key);
            if (value != JSONObject.NULL) {
                values.put(key, value.toString());
            }
        }
        return values;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
