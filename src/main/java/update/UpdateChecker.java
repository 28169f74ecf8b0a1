/*
 * Runs a version check on the calling thread and hands the result to the main looper. There an
 * update dialog may be shown on the app's current activity and the listener is told the check
 * ended. check fetches the "version" reply through AccountManager, compares it with the installed
 * version code from AppStorage, and posts a single Runnable that decides on the dialog and calls
 * the listener.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import account.AccountManager;
import me.freecall.callindia.CallIndiaApplication;
import me.freecall.indiacall.R;
import util.AppStorage;
import util.MarketUtils;

/**
 * Asks the server for the newest version and, when it is newer than the installed one, tells the
 * user with a button to the market page.
 */
public class UpdateChecker {

    public interface UpdateCheckListener {
        /** Called on the main looper after each finished check. */
        void scheduleStatusCheck();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because setListener may run on a different thread than the posted Runnable that
     * reads it.
     */
    private volatile UpdateCheckListener listener = null;

    public UpdateChecker(Context context) {
        // Keeps the application context, so the checker does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public void setListener(UpdateCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Blocking: call it from a background thread. A failed request shows nothing.
     */
    public void check() {
        JSONObject reply = AccountManager.getInstance().request("version", new JSONObject());
        // Absent keys fall back to defaults. With code 0, a version_code of 25 against an
        // installed 24 makes newer true, while 24 or lower does not. No "code" gives -1, which
        // never counts as newer.
        final int versionCode = reply.optInt("version_code", 0);
        final String versionName = reply.optString("version_name", "");
        final boolean newer = reply.optInt("code", -1) == 0
                && versionCode > AppStorage.getVersionCode(context);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newer) {
                    showUpdateDialog(versionName);
                }
                // Read once into a local, so a concurrent setListener cannot change it between the
                // null check and the call. This runs after every check, whether or not a dialog
                // was shown.
                UpdateCheckListener l = listener;
                if (l != null) {
                    l.scheduleStatusCheck();
                }
            }
        });
    }

    protected void showUpdateDialog(String versionName) {
        // Uses the top activity if one is set, else the main one, and shows nothing when neither
        // is alive or the activity is finishing.
        final Activity activity = CallIndiaApplication.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(activity.getString(R.string.update_dialog_message, versionName));
        builder.setPositiveButton(R.string.update_dialog_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MarketUtils.openMarketPage(activity, activity.getPackageName());
            }
        });
        // A null listener only closes the dialog, with no other action.
        builder.setNegativeButton(R.string.update_dialog_later, null);
        builder.show();
    }
}
