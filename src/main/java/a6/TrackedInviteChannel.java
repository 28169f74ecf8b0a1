package a6;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import account.AccountManager;

/**
 * A messaging-app channel whose invite carries a store link with the install referrer
 * "utm_source=<source>&uid=<user id>", so the friend's install names the inviter by itself
 * (GooglePlayInstallReceiver).
 */
public class TrackedInviteChannel extends InviteChannel {

    protected static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    protected String source;

    public TrackedInviteChannel(Context context, String name, String packageName, String source) {
        super(context, name, TYPE_APP, packageName);
        this.source = source;
    }

    @Override
    protected String buildMessage() {
        String message = super.buildMessage();
        String userId = AccountManager.getInstance().getUserId();
        try {
            String referrer = URLEncoder.encode("utm_source=" + source + "&uid=" + userId, "UTF-8");
            return message + "\n" + STORE_PAGE + context.getPackageName() + "&referrer=" + referrer;
        } catch (UnsupportedEncodingException e) {
            return message;
        }
    }
}
