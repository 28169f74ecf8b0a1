/*
 * Shows a dialog that congratulates the user on a credit amount, placed near the top of the
 * screen, and tells an optional listener when it closes. The caller sets the amount with
 * setCredits before the dialog is first shown, because onCreate builds the content once and
 * formats the amount into the text at that point. onStop then notifies the close listener after a
 * dismissal by the button or by the back key.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import util.ScreenUtils;

import me.freecall.indiacall.R;

public class AddCreditDialog extends Dialog implements View.OnClickListener {

    public interface CheckinDialogListener {
        public void onClosed();
    }

    /**
     * The amount is read only when onCreate builds the content, so changing it afterwards does not
     * update the text of a dialog that is already built.
     */
    protected int credits;
    protected CheckinDialogListener closeListener;

    public AddCreditDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void setupContent() {
        setContentView(R.layout.dlg_add_credit);

        TextView congratulationDesc = findViewById(R.id.text_congratulation_desc);
        String text = String.format(getContext().getString(R.string.congratulation_desc), credits);
        congratulationDesc.setText(text);
        TextView congratulationButton = findViewById(R.id.text_congratulation_btn);
        congratulationButton.setOnClickListener(this);
        setupWindow();
    }

    protected void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Point screenSize = ScreenUtils.getScreenSize(getContext());
        // Pushes the top-anchored window down by a fifth of the screen height. For example, a 2000
        // px tall screen gives an offset of 400 px.
        layoutParams.y = screenSize.y / 5;
        window.setAttributes(layoutParams);
    }

    /**
     * Returns this so the amount can be set in the same expression that creates the dialog.
     */
    public AddCreditDialog setCredits(int val) {
        credits = val;
        return this;
    }

    public void setCloseListener(CheckinDialogListener listener) {
        closeListener = listener;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.text_congratulation_btn) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (closeListener != null) {
            closeListener.onClosed();
        }
    }
}
