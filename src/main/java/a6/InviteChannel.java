package a6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import account.AccountManager;

/**
 * A way to send the invite text: one messaging app (by package name), the SMS app, or the
 * system share sheet. The text is the server's invite text (it carries the user's id).
 */
public class InviteChannel {

    /** One app, by package name. */
    public static final int TYPE_APP = 0;
    /** The SMS app. */
    public static final int TYPE_SMS = 1;
    /** Any app, through the share sheet. */
    public static final int TYPE_ANY = 2;

    protected Context context;
    protected String name;
    protected int type;
    protected String packageName;

    public InviteChannel(Context context, String name, int type, String packageName) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.type = type;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public boolean isInstalled() {
        PackageManager pm = context.getPackageManager();
        if (type == TYPE_APP) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        if (type == TYPE_SMS) {
            return buildSmsIntent("").resolveActivity(pm) != null;
        }
        return true;
    }

    /**
     * The app's own icon when it is installed, the system's share icon otherwise.
     */
    public Drawable getIcon() {
        if (type == TYPE_APP) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // fall through to the plain icon
            }
        }
        return ContextCompat.getDrawable(context, type == TYPE_SMS
                ? android.R.drawable.sym_action_chat : android.R.drawable.ic_menu_share);
    }

    /**
     * Opens the channel with the invite text filled in.
     */
    public void invite(Activity activity) {
        String message = buildMessage();
        Intent intent;
        if (type == TYPE_SMS) {
            intent = buildSmsIntent(message);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            if (type == TYPE_APP) {
                intent.setPackage(packageName);
            } else {
                intent = Intent.createChooser(intent, name);
            }
        }
        activity.startActivity(intent);
    }

    protected Intent buildSmsIntent(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        return intent;
    }

    protected String buildMessage() {
        return AccountManager.getInstance().getInviteText();
    }
}
