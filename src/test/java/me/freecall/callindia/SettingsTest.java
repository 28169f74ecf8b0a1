package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import account.PrefsManager;
import me.freecall.callindia.ui.SettingActivity;
import me.freecall.indiacall.R;
import util.AppStorage;

public class SettingsTest extends AppTestCase {

    private static File write(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** J16: version, save path, recordings counted and cleared after asking, save switch stored on close. */
    @Test
    public void showsAndClearsRecordingsAndKeepsSaveSwitch() throws Exception {
        File dir = new File(AppStorage.getSavePath(CallIndiaApplication.getContext()));
        dir.mkdirs();
        File wav = write(dir, "call1.wav", 1024);
        write(dir, "call2.wav", 2048);
        File other = write(dir, "notes.txt", 10);

        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals("Version 1.2.12", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(dir.getAbsolutePath(), ((TextView) activity.findViewById(R.id.save_path)).getText().toString());
        TextView size = activity.findViewById(R.id.recording_size);
        waitFor(() -> size.getText().toString().equals("Recordings: 2 Files, 3.0 KB"));

        activity.findViewById(R.id.clear_data).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && wav.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> size.getText().toString().equals("Recordings: 0 Files, 0 B"));
        assertTrue(!wav.exists() && other.exists());

        Switch save = activity.findViewById(R.id.save_switch);
        assertFalse(save.isChecked());
        save.performClick();
        assertFalse(PrefsManager.getInstance().isSaveEnabled());
        controller.pause().stop().destroy();
        assertTrue(PrefsManager.getInstance().isSaveEnabled());
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) activity.findViewById(R.id.save_switch)).isChecked());
    }
}
