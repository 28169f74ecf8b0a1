/*
 * Parses the install referrer string from the broadcast into a traffic source and an inviter uid.
 * Two formats are accepted: query-style "name=value&..." pairs, or "source_uid" split at the first
 * underscore. A non-empty source other than "(not%20set)" is saved to preferences. A uid passes
 * only if isValidUid accepts it, and only then is it recorded as the pending inviter.
 */
package me.freecall.callindia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;

import account.PrefsManager;
import account.ReferrerTracker;

public class GooglePlayInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Logger.log("gpreceive ref:" + referrer + " cb:" + false);
        String uid = null;
        String source = null;
        if (null != referrer && referrer.length() > 0) {
            // The presence of either '&' or '=' selects query parsing. For example,
            // "utm_source=abc&uid=123456" yields source "abc" and uid "123456".
            if (referrer.indexOf("&") >= 0 || referrer.indexOf("=") >= 0) {
                String[] params = referrer.split("&");
                if (null != params) {
                    for (int i = 0; i < params.length; ++i) {
                        // Empty pieces come from doubled or trailing '&' and are skipped.
                        if (params[i].length() <= 0) {
                            continue;
                        }
                        int pos = params[i].indexOf("=");
                        // The condition pos > 0 rejects pieces that start with '=', because they
                        // have no name. Names other than utm_source and uid are ignored, and a
                        // repeated name keeps its last value.
                        if (pos > 0 && pos <= params[i].length()) {
                            String name = params[i].substring(0, pos);
                            if (name.equals("utm_source")) {
                                source = params[i].substring(pos + 1);
                            } else if (name.equals("uid")) {
                                uid = params[i].substring(pos + 1);
                            }
                        }
                    }
                }
            } else {
                int pos = referrer.indexOf("_");
                // For example, "abc_1234567" yields source "abc" and uid "1234567". A leading
                // underscore gives pos 0, which falls to the else branch.
                if (pos > 0) {
                    source = referrer.substring(0, pos);
                    uid = referrer.substring(pos + 1);
                } else {
                    // without a separator the whole referrer is taken as the uid
                    uid = referrer;
                }
            }
        }
        // This placeholder value stands for no source, so it is not stored.
        if (null != source && source.length() > 0 && !source.equals("(not%20set)")) {
            PrefsManager.getInstance().setUtmSource(source).apply();
        }
        if (isValidUid(uid)) {
            ReferrerTracker.getInstance().setPendingInviter(uid);
            resetState();
        }
    }

    /**
     * Accepts only 6 to 11 ASCII digits. "12345" fails on length, "123456" passes, and "12a456"
     * fails in the digit loop.
     */
    public boolean isValidUid(String uid) {
        if (uid == null || uid.length() == 0 || uid.length() <= 5 || uid.length() >= 12) return false;
        char[] chs = uid.toCharArray();
        for (int i = 0; i < chs.length; ++i) {
            if (chs[i] < '0' || chs[i] > '9') {
                return false;
            }
        }
        return true;
    }

    public static synchronized void resetState() {
    }
}
