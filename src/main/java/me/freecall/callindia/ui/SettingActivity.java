/*
 * Settings screen that shows the app version, the recording save path, a switch for saving
 * recordings, and the number and total size of saved recordings with a button to delete them.
 * Loading the statistics and deleting the files both run on background threads that report through
 * updateHandler. Message 1 redraws the statistics; message 2 clears the clearing flag and sets the
 * statistics to zero. The switch value is held in memory and written to PrefsManager only in
 * onDestroy. The destroyed flag keeps handler messages that arrive after destruction from touching
 * the views.
 */
package me.freecall.callindia.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppStorage;
import utils.RecordFiles;
import util.Strings;

import java.io.File;

import me.freecall.indiacall.R;

import account.PrefsManager;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mirrors the switch state; it is saved to preferences only when the activity is destroyed.
     */
    private boolean saveEnabled = false;
    private Handler updateHandler = null;
    private Switch saveSwitch = null;
    private int recordCount = 0;
    private double recordSize = 0;
    private boolean destroyed = false;
    /**
     * Stays set while a deletion thread runs, so more taps on the confirm button start no second
     * thread. Handler message 2 resets it.
     */
    protected boolean clearing = false;

    private void showClearDataDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_clear));
        builder.setPositiveButton(getString(R.string.yes_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (clearing) {
                            return;
                        }
                        clearing = true;
                        new Thread() {
                            @Override
                            public void run() {
                                // Deletes on a background thread; the handler message then moves
                                // the follow-up work onto the main thread.
                                RecordFiles.clear(AppStorage.getSavePath(SettingActivity.this), false);
                                updateHandler.sendEmptyMessage(2);
                            }
                        }.start();
                    }
                });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }

    private void showVersion() {
        TextView tvVersion = findViewById(R.id.version);

        String versionName = AppStorage.getVersionName(this);
        if (versionName != null) {
            // Joins the version name and code with a dot after the label. For example, name 1.2
            // and code 7 give 1.2.7. Without a name, only the code is shown.
            tvVersion.setText(getString(R.string.version)
                    + versionName + "." + AppStorage.getVersionCode(this));
        } else {
            tvVersion.setText(getString(R.string.version) + AppStorage.getVersionCode(this));
        }
    }

    private void resetRecordStats() {
        if (destroyed) {
            return;
        }

        // After deletion the statistics are set to zero, not loaded again from disk.
        recordCount = 0;
        recordSize = 0;

        refreshRecordSize();
    }

    private void refreshRecordSize() {
        if (destroyed) {
            return;
        }
        TextView tvSize = findViewById(R.id.recording_size);
        // For example, 3 recordings show the label, then "3 Files, ", then the size as formatted
        // by Strings.formatSize.
        tvSize.setText(getString(R.string.recording_file_size) + " "
                + recordCount + " Files, " + Strings.formatSize(recordSize));
    }

    private void loadRecordStats() {
        new Thread() {
            @Override
            public void run() {
                long[] stats = RecordFiles.getStats(AppStorage.getSavePath(SettingActivity.this));
                // A null result sends no message, so the size text keeps what the layout gave it.
                if (stats != null) {
                    // stats[0] is used as the file count and stats[1] as the total size.
                    recordCount = (int) stats[0];
                    recordSize = stats[1];
                    updateHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_data) {
            showClearDataDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showVersion();
        TextView tvSavePath = findViewById(R.id.save_path);
        tvSavePath.setText(AppStorage.getSavePath(this));

        saveSwitch = findViewById(R.id.save_switch);
        saveEnabled = PrefsManager.getInstance().isSaveEnabled();
        saveSwitch.setChecked(saveEnabled);
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the switch only stores the choice and creates the save directory if it
                // does not exist. mkdir creates only the last level of the path.
                saveEnabled = isChecked;
                File saveDir = new File(AppStorage.getSavePath(SettingActivity.this));
                if (!saveDir.exists()) {
                    saveDir.mkdir();
                }
            }
        });

        // Created before the clear button is wired and before loadRecordStats starts, so both
        // background threads find the handler set.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        refreshRecordSize();
                    }
                    break;
                    case 2: {
                        clearing = false;
                        resetRecordStats();
                    }
                    break;
                }
            }
        };

        Button btnClearData = findViewById(R.id.clear_data);
        btnClearData.setOnClickListener(this);

        loadRecordStats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this flag is set, later handler messages skip the view updates.
        destroyed = true;
        // apply writes the preference in the background without blocking onDestroy.
        PrefsManager.getInstance().setSaveEnabled(saveEnabled).apply();
    }
}
