/*
 * Builds dialogs that the user cannot dismiss. createDialog shows an AlertDialog with a
 * transparent background, blocks back, search and outside taps, and then installs the given
 * layout. showLoadingDialog applies this to dlg_loading, and dismissDialog closes a dialog if it
 * is showing.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import me.freecall.indiacall.R;

public class DialogHelper {
    public static void dismissDialog(Dialog dialog) {
        // Null or already hidden dialogs are ignored, so callers can pass a field that may be
        // stale.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Dialog showLoadingDialog(Context context) {
        return DialogHelper.createDialog(context, R.layout.dlg_loading);
    }

    public static Dialog createDialog(Context context, int layoutID) {
        Dialog dialog = (new AlertDialog.Builder(context)).create();
        // An empty ColorDrawable is transparent, so only the supplied layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // consume the search and back keys so the dialog stays open
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
        // The layout is set after show() because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dialog.setContentView(layoutID);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
