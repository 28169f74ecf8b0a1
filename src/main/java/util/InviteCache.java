package util;

import account.PrefsManager;

/**
 * One flag per invite tag: a tag is valid until it is cleared, and stays cleared.
 */
public class InviteCache {

    private static final String KEY_PREFIX = "invite_tag_used_";

    public static boolean isTagValid(String tag) {
        return !PrefsManager.getInstance().getBoolean(KEY_PREFIX + tag, false);
    }

    public static void clear(String tag) {
        PrefsManager.getInstance().putBoolean(KEY_PREFIX + tag, true).apply();
    }
}
