package a6;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import account.AccountManager;

import me.freecall.indiacall.R;

/**
 * A way to send the invite text: one messaging app (by package name), the SMS app, or the
 * system share sheet. The text is the server's invite text with the user's id.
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
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.invite_no_app, name), Toast.LENGTH_LONG).show();
        }
    }

    protected Intent buildSmsIntent(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        return intent;
    }

    /**
     * The server's invite text (a default one before it has sent any), with the user's id added
     * when the text does not carry it yet.
     */
    protected String buildMessage() {
        AccountManager account = AccountManager.getInstance();
        String text = account.getInviteText();
        if (text == null || text.length() == 0) {
            text = context.getString(R.string.invite_default_text);
        }
        String userId = account.getUserId();
        if (userId.length() > 0 && !text.contains(userId)) {
            text += "\n" + context.getString(R.string.invite_user_id, userId);
        }
        return text;
    }
}
