/*
 * Reads one remote-config entry, chosen by a ConfigKey, as parsed JSON and returns top-level
 * objects and arrays from it. The constructor registers with the RemoteConfigManager singleton, so
 * that manager must exist before a reader is built. Parsing is lazy and cached: the first lookup
 * fetches the string through the manager and parses it once. When the manager reports a change,
 * the reload runs on the manager's executor, and then this reader's own listeners are told to
 * re-read.
 */
package app.config;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigReader {

    private Context context = null;
    private RemoteConfigManager.ConfigKey key;
    /**
     * Set only by a successful parse. Stays null until then, and lookups return their defaults. A
     * later empty or unparsable string leaves the previous object in place.
     */
    private JSONObject cachedJson = null;
    /**
     * Read without the lock as the fast path in ensureLoaded; invalidate clears it to force a
     * re-read.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private HashSet<ReaderListener> listeners = new HashSet<ReaderListener>();

    public interface ReaderListener
    {
        void onReaderChanged();
    }

    private void onManagerUpdate()
    {
        // Moves the reload and the listener callbacks onto the manager's single worker thread; if
        // no manager instance exists, the task is dropped.
        RemoteConfigManager.execute(() -> invalidate());
    }

    private void invalidate()
    {
        // Clearing the flag first makes ensureLoaded fetch again, and listeners are told only
        // after the new value is in cachedJson.
        loaded.set(false);
        ensureLoaded();
        notifyListeners();
    }

    private JSONObject ensureLoaded()
    {
        if (loaded.get()) {
            return cachedJson;
        }

        // The second check under the lock keeps two racing callers from both fetching and parsing.
        synchronized (this) {
            if (loaded.get()) {
                return cachedJson;
            }

            RemoteConfigManager manager = RemoteConfigManager.peekInstance();
            String jstr = manager.getConfig(key);
            // Empty means neither a remote nor a cached value exists. Parse errors are swallowed,
            // but loaded is still set, so a broken value is not re-fetched on every call.
            if (!jstr.isEmpty()) {
                try {
                    cachedJson = new JSONObject(jstr);
                } catch (Exception e) {
                }
            }

            loaded.set(true);
            return cachedJson;
        }
    }

    private void notifyListeners()
    {
        HashSet<ReaderListener> set;

        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }

            // The snapshot lets callbacks run without holding the set's lock, so other threads can
            // add listeners meanwhile.
            set = new HashSet<>(listeners);
        }

        for (ReaderListener listener : set) {
            listener.onReaderChanged();
        }
    }

    private void registerWithManager()
    {
        RemoteConfigManager.peekInstance()
                .addListener(() -> onManagerUpdate());
    }

    public void addListener(ReaderListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public ConfigReader(Context context, RemoteConfigManager.ConfigKey key)
    {
        this.context = context;
        this.key = key;

        registerWithManager();
    }

    /**
     * Walks fieldPath through nested objects; for example {"a","b"} returns key b inside object a.
     * A missing step, a non-object in the middle, a JSON null or a value of an unlisted type
     * returns defVal, and so does an empty fieldPath.
     */
    private Object lookup(String[] fieldPath, Object defVal)
    {
        JSONObject jobj = ensureLoaded();
        if (jobj == null) {
            return defVal;
        }

        try {
            for (int i = 0; i < fieldPath.length; i++) {
                if (jobj == null) {
                    return defVal;
                }

                if (i == fieldPath.length - 1) {
                    Object tv = jobj.opt(fieldPath[i]);
                    if (tv == null) {
                        return defVal;
                    }

                    if (tv instanceof Boolean) {
                        return jobj.optBoolean(fieldPath[i]);
                    }

                    if (tv instanceof Integer) {
                        return jobj.optInt(fieldPath[i]);
                    }

                    if (tv instanceof Long) {
                        return jobj.optLong(fieldPath[i]);
                    }

                    if (tv instanceof Double) {
                        return jobj.optDouble(fieldPath[i]);
                    }

                    if (tv instanceof String) {
                        return jobj.optString(fieldPath[i]);
                    }

                    if (tv instanceof JSONObject) {
                        return jobj.optJSONObject(fieldPath[i]);
                    }

                    if (tv instanceof JSONArray) {
                        return jobj.optJSONArray(fieldPath[i]);
                    }

                    return defVal;
                }

                jobj = jobj.optJSONObject(fieldPath[i]);
            }
        } catch (Exception e) {
        }

        return defVal;
    }

    /**
     * The name is a single key and is not split on dots. A value of another type fails the cast
     * and yields null, and getArray works the same way.
     */
    public JSONObject getObject(String namePath)
    {
        try {
            return (JSONObject)lookup(new String[] { namePath }, null);
        } catch (Exception e) {
        }

        return null;
    }

    public JSONArray getArray(String namePath)
    {
        try {
            return (JSONArray)lookup(new String[] { namePath }, null);
        } catch (Exception e) {
        }

        return null;
    }
}
