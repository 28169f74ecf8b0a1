/*
 * Shows a simple alert dialog with one button. showAlert labels the button with the app's
 * ok_i_know string and passes it to showAlertWithButton, which builds and shows the dialog.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import me.freecall.indiacall.R;

public class AlertHelper {

    public static void showAlert(Context context, String message) {
        showAlertWithButton(context, message, context.getString(R.string.ok_i_know));
    }

    public static void showAlertWithButton(Context context, String message, String buttonTitle) {
        AlertDialog.Builder clickAlert = new AlertDialog.Builder(context);
        clickAlert.setMessage(message);
        // A null listener means pressing the button only dismisses the dialog.
        clickAlert.setPositiveButton(buttonTitle, null);
        clickAlert.create().show();
    }
}
