package me.freecall.callindia;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ads.AdManager;
import app.config.RemoteConfigManager;
import me.freecall.callindia.ui.MainActivity;
import server.BackendServer;

/** Starts the main screen (a new user starts on the Score tab) and reads what its dialogs say. */
public abstract class CreditsTestCase extends AppTestCase {

    /** Starts the app; waits, unless null, for the placement's ad. */
    protected MainActivity start(String placement) throws Exception {
        startMain();
        if (placement != null) {
            waitFor(() -> AdManager.getInstance().isAdReady(placement));
        }
        return main;
    }

    protected BackendServer.Account account() {
        return server.accounts.values().iterator().next();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A text of the latest dialog (android.R.id.message for an alert). */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Publishes remote config values (the stand-in's values file) and fetches them. */
    protected void remoteConfig(String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), FirebaseRemoteConfig.VALUES_FILE);
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        Task<Boolean> fetch = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        waitFor(fetch::isComplete);
    }

    /** Publishes remote config values that the app fetches at once, as on a start, and hands to its readers. */
    protected void appFetches(String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), FirebaseRemoteConfig.VALUES_FILE);
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        RemoteConfigManager.peekInstance().initialize();
    }
}
