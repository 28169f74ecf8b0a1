/*
 * Asks the user to rate the app. onCreate calls setupViews, which sets the layout, routes the yes
 * and no buttons to onClick, and places the window centered horizontally a quarter of the screen
 * height from the top. Yes opens the market page for this app's package. Both buttons send a
 * TipGpFiveStar event, valued 1 for yes and -1 for no, and then dismiss the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import event.EventBuilder;

import util.MarketUtils;
import util.ScreenUtils;

import me.freecall.indiacall.R;

/**
 * Asks the user to rate the app on Google Play.
 */
public class FiveStarDialog extends Dialog implements View.OnClickListener {
    public FiveStarDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void setupViews() {
        setContentView(R.layout.dlg_google_play_five_star);
        // set click listeners
        TextView btnYes = findViewById(R.id.five_star_btn_yes);
        btnYes.setOnClickListener(this);
        TextView btnNo = findViewById(R.id.five_star_btn_no);
        btnNo.setOnClickListener(this);
        TextView starTextView = findViewById(R.id.five_star_text);
        starTextView.setText(getContext().getResources().getString(R.string.five_star_text));
        adjustWindowPosition();
    }

    protected void adjustWindowPosition() {
        Window window = getWindow();
        // With TOP gravity, lp.y is an offset down from the top edge. For example, on a
        // 1920-pixel-tall screen the dialog starts 480 pixels down.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        Point screenSize = ScreenUtils.getScreenSize(getContext());
        lp.y = screenSize.y/4;
        window.setAttributes(lp);
    }

    protected void rateOnPlayStore() {
        MarketUtils.openMarketPage(getContext(), getContext().getPackageName());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.five_star_btn_no) {
            new EventBuilder().setName("TipGpFiveStar").setValue(-1).send();
            dismiss();
        } else if (vid == R.id.five_star_btn_yes) {
            rateOnPlayStore();
            new EventBuilder().setName("TipGpFiveStar").setValue(1).send();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
