package util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows simple AlertDialogs. A title of 0 or "" means no title; a null listener just closes the
 * dialog.
 */
public class DialogBuilder {

    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog info(int msg, int title, int btn, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(btn, listener);
        return builder.show();
    }

    public AlertDialog confirm(int msg, int title, int pos, DialogInterface.OnClickListener posListener,
                               int neg, DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(pos, posListener);
        builder.setNegativeButton(neg, negListener);
        return builder.show();
    }

    public AlertDialog confirmWithText(String msg, String title, String pos,
                                       DialogInterface.OnClickListener posListener, String neg,
                                       DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        if (!Strings.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(pos, posListener);
        builder.setNegativeButton(neg, negListener);
        return builder.show();
    }
}
