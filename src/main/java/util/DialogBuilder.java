/*
 * Each method builds an AlertDialog on the given context, shows it at once and returns it, so the
 * caller can dismiss it later. Texts come as string resource ids in info and confirm, and as
 * ready-made strings in confirmWithText. The context has to be able to host a dialog window, such
 * as an activity.
 */
package util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows simple AlertDialogs; a null listener just closes the dialog. The callers' info and
 * confirmWithText dialogs have no title (0, ""); their confirm dialogs have one.
 */
public class DialogBuilder {

    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Only one button, so listener is the dialog's only callback.
     */
    public AlertDialog info(int msg, int title, int btn, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(btn, listener);
        return builder.show();
    }

    public AlertDialog confirm(int msg, int title, int pos, DialogInterface.OnClickListener posListener,
                               int neg, DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(pos, posListener);
        builder.setNegativeButton(neg, negListener);
        return builder.show();
    }

    /**
     * Takes strings rather than resource ids, for texts built at run time, such as ones with
     * formatted values.
     */
    public AlertDialog confirmWithText(String msg, String title, String pos,
                                       DialogInterface.OnClickListener posListener, String neg,
                                       DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(pos, posListener);
        builder.setNegativeButton(neg, negListener);
        return builder.show();
    }
}
