// Plain stand-in for Firebase Remote Config (not the real SDK): "fetching" reads the local values
// file remote_config.json from the app's files dir (a JSON object, key -> string or object) in
// place of the Remote Config backend.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import remoteconfig.ConfigSettings;

public class FirebaseRemoteConfig {

    /** The values file, in the app's files dir. */
    public static final String VALUES_FILE = "remote_config.json";

    private static FirebaseRemoteConfig instance = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remote-config-fetch");
        t.setDaemon(true);
        return t;
    });
    private final HashMap<String, String> defaults = new HashMap<String, String>();
    private HashMap<String, String> activated = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reading the local file costs nothing, so every fetch reads it.
     */
    public Task<Void> setConfigSettingsAsync(ConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Values may be strings or anything else, kept as their string form.
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the values file on a background thread and activates it. The result is true when the
     * activated values changed. A missing file means no values are published; an unreadable or
     * malformed file fails the task and keeps the activated values.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            HashMap<String, String> fetched = readValuesFile();
            synchronized (FirebaseRemoteConfig.this) {
                if (fetched.equals(activated)) {
                    return Boolean.FALSE;
                }
                activated = fetched;
                return Boolean.TRUE;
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

    private static HashMap<String, String> readValuesFile() throws Exception {
        HashMap<String, String> values = new HashMap<String, String>();
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), VALUES_FILE);
        if (!file.exists()) {
            return values;
        }
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(data);
        in.close();
        JSONObject jobj = new JSONObject(new String(data, "UTF-8"));
        Iterator<String> keys = jobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, jobj.getString(key));
        }
        return values;
    }
}
