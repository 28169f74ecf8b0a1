/*
 * Process-wide wrapper around Firebase Remote Config that returns the keys named by ConfigKey as
 * JSON strings. getInstance creates the singleton. initialize must run before getConfig or
 * execute, because it creates the remote-config handle and the one-thread executor. It also loads
 * cached configs from a local JSON file, seeds them as defaults until one seeding attempt has
 * completed, and starts a fetch-and-activate. When that activates new values, registered listeners
 * are called on the executor thread.
 */
package app.config;

import remoteconfig.ConfigSettings;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import account.PrefsManager;
import util.FileStore;

public class RemoteConfigManager {

    private static RemoteConfigManager _instance = null;

    private Context context = null;
    private FirebaseRemoteConfig remoteConfig = null;
    private ExecutorService executor = null;
    /**
     * Maps each key to its JSON text from the local file. It is consulted only when the remote
     * value for a key is empty.
     */
    private HashMap cachedConfigs = new HashMap();
    private HashSet<ConfigListener> listeners = new HashSet<ConfigListener>();

    private RemoteConfigManager(Context context)
    {
        this.context = context;
    }

    public void addListener(ConfigListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void notifyListeners()
    {
        HashSet<ConfigListener> set;

        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }

            // The snapshot lets callbacks run without holding the set's lock.
            set = new HashSet<>(listeners);
        }

        for (ConfigListener listener : set) {
            listener.onConfigChanged();
        }
    }

    private void notifyListenersOnExecutor()
    {
        notifyListeners();
    }

    /**
     * The task is not checked, so the flag is set once seeding completes, whether or not the
     * defaults were applied.
     */
    private static void markConfigSynced(Task<Void> task)
    {
        PrefsManager.getInstance().putBoolean("scldv", true).apply();
    }

    private void handleFetchResult(Task<Boolean> task)
    {
        if (task == null) return;

        // getResult is true only when newly fetched values were activated. An unchanged or failed
        // fetch notifies no one.
        if (task.isSuccessful() && task.getResult() == Boolean.TRUE) {
            execute(() -> notifyListenersOnExecutor());
        }
    }

    /**
     * The file must hold one JSON object whose values are objects; for example {"AdPosCfg":{...}}
     * becomes AdPosCfg mapped to "{...}". A missing file yields an empty map. A non-object value
     * throws from getJSONObject and ends the loop, which keeps the entries read so far.
     */
    private HashMap<String, String> loadCachedConfigs()
    {
        HashMap<String, String> configs = new HashMap<String, String>();
        FileStore fileStore = new FileStore(context);

        byte[] data = fileStore.read("cloud.dat");
        if (data == null) {
            return configs;
        }

        String jstr = new String(data);
        try {
            JSONObject jobj = new JSONObject(jstr);
            Iterator<?> iter = jobj.keys();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                JSONObject jval = jobj.getJSONObject(key);
                if (jval != null) {
                    configs.put(key, jval.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configs;
    }

    public String getConfig(ConfigKey key)
    {
        // Stays empty when neither source has a value, and ConfigReader treats empty as nothing to
        // parse.
        String result = "";

        // Remote value first, locally cached copy as fallback
        switch (key) {
        case ID_AdPosCfg:
            result = remoteConfig.getString("AdPosCfg");
            if (result.isEmpty() && cachedConfigs.containsKey("AdPosCfg")) {
                result = (String)cachedConfigs.get("AdPosCfg");
            }
            break;
        case ID_AdEvent:
            result = remoteConfig.getString("AdEvent");
            if (result.isEmpty() && cachedConfigs.containsKey("AdEvent")) {
                result = (String)cachedConfigs.get("AdEvent");
            }
            break;
        }

        return result;
    }

    public void initialize()
    {
        executor = Executors.newFixedThreadPool(1);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        ConfigSettings configSettings = new ConfigSettings.Builder()
                .setMinFetchInterval(60*60*3L)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        cachedConfigs = loadCachedConfigs();
        // Push the cached configs as defaults until this has succeeded once
        if (!PrefsManager.getInstance().getBoolean("scldv", false) && cachedConfigs.size() > 0) {
            remoteConfig.setDefaultsAsync(cachedConfigs)
                .addOnCompleteListener(task -> markConfigSynced(task));
        }

        // Passing the executor runs handleFetchResult on the same worker thread that execute uses,
        // so fetch results and reader reloads run one at a time.
        remoteConfig.fetchAndActivate().addOnCompleteListener(executor, task -> handleFetchResult(task));
    }

    /**
     * Drops the task when the singleton does not exist yet. initialize must have run first so that
     * the executor exists.
     */
    public static void execute(Runnable runnable)
    {
        if (runnable == null) return;
        if (peekInstance() == null) return;

        peekInstance().executor.execute(runnable);
    }

    /**
     * The first caller's context is kept, and later context arguments are ignored.
     */
    public static RemoteConfigManager getInstance(Context context)
    {
        if (_instance == null) {
            _instance = new RemoteConfigManager(context);
        }

        return _instance;
    }

    /**
     * Returns null until getInstance has been called; ConfigReader and execute both depend on it.
     */
    public static RemoteConfigManager peekInstance()
    {
        return _instance;
    }

    public enum ConfigKey {
        ID_AdPosCfg,
        ID_AdEvent,
    }

    public interface ConfigListener
    {
        void onConfigChanged();
    }
}
