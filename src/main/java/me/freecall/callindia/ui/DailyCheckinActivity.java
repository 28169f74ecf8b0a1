/*
 * Shows a seven-day check-in grid and lets the user check in once a check-in ad is ready.
 * refreshDayViews draws each day from CheckinInfo's day and status and the points stored in
 * PrefsManager. Pressing the button registers this activity with AccountManager and calls
 * checkin(). The result comes back through onTaskResult, which posts a message to the handler; the
 * handler then redraws the grid and shows the credit dialog, or shows a failure toast. Closing
 * that dialog shows the check-in ad, and checkinReady blocks new requests while one is pending.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import b6.CheckinInfo;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.indiacall.R;

import ads.AdManager;
import ads.AdUnits;

import account.AccountManager;
import account.PrefsManager;
import account.PurchaseCallback;

public class DailyCheckinActivity extends AppCompatActivity implements
		View.OnClickListener, PurchaseCallback, AddCreditDialog.CheckinDialogListener {

	/**
	 * Created on the main thread in onCreate; onTaskResult posts to it so the dialog and toast are
	 * shown there. Message what 1 carries the credit in arg1, and what 2 signals failure.
	 */
	protected Handler handler;
	/**
	 * Cleared when a check-in request is sent and set again in onTaskResult on either outcome, so
	 * button taps are ignored while a request is pending.
	 */
	protected boolean checkinReady = true;

	/**
	 * The four arrays below are parallel: index i (0 to 6) holds the view ids of day i+1's
	 * container, label, icon and points, and refreshDayViews walks them together.
	 */
	protected static int[] dayContainers = new int[]{
		R.id.day_container_1,
		R.id.day_container_2,
		R.id.day_container_3,
		R.id.day_container_4,
		R.id.day_container_5,
		R.id.day_container_6,
		R.id.day_container_7
	};

	protected static int[] dayTexts = new int[]{
		R.id.day_text_1,
		R.id.day_text_2,
		R.id.day_text_3,
		R.id.day_text_4,
		R.id.day_text_5,
		R.id.day_text_6,
		R.id.day_text_7
	};

	protected static int[] dayIcons = new int[]{
		R.id.day_icon_1,
		R.id.day_icon_2,
		R.id.day_icon_3,
		R.id.day_icon_4,
		R.id.day_icon_5,
		R.id.day_icon_6,
		R.id.day_icon_7
	};

	protected static int[] dayPoints = new int[]{
		R.id.day_point_1,
		R.id.day_point_2,
		R.id.day_point_3,
		R.id.day_point_4,
		R.id.day_point_5,
		R.id.day_point_6,
		R.id.day_point_7
	};

    protected Button checkinButton;
    protected AddCreditDialog checkinDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_checkin);

		// A restored instance closes itself instead of rebuilding, so the screen is only ever
		// built from a fresh launch.
		if(savedInstanceState != null){
			finish();
			return;
		}

		CallIndiaApplication.setTopActivity(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailyCheckinActivity.this.finish();
			}
		});

        checkinButton = findViewById(R.id.daily_checkin_btn);
        checkinButton.setOnClickListener(this);

		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case 1:
						//checkin success
						showCreditDialog(msg.arg1);
						break;
					case 2:
						//checkin failed
						showCheckinFailed();
						break;

					default:
						break;
				}
			}
		};

		refreshDayViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the callback that onClick adds, so the manager stops reporting results to a
		// destroyed activity.
		AccountManager.getInstance().removeCallback(this);
		CallIndiaApplication.removeTopActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CallIndiaApplication.setTopActivity(this);
	}

	@Override
	public void onTaskResult(int taskMethod, int status, Bundle data) {
		if(taskMethod == AccountManager.EVENT_CHECKIN){
			if(status == 0){
				Message msg = Message.obtain();
				msg.what = 1;
				// The success bundle must carry "sign_credit"; its value becomes the amount shown
				// in AddCreditDialog.
				msg.arg1 = data.getInt("sign_credit");
				this.handler.sendMessage(msg);
			}else{
				this.handler.sendEmptyMessage(2);
			}

			this.checkinReady = true;
		}
	}

	@Override
	public boolean isSuccessCode(int taskMethod, int callerTag) {
		// Accepts only callerTag 0, whatever the taskMethod.
		if(callerTag == 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Status 0 is drawn as today done: its day count includes today, so days up to cday-1 are
	 * ticked, cell cday-1 is highlighted with the white tick, and the button is disabled. Status 1
	 * ticks the first cday days and highlights index cday. A status above 1, or day 7 with status
	 * 1, starts again at day 1. Example: cday 3 with status 0 ticks days 1–2 and highlights day 3;
	 * cday 3 with status 1 ticks days 1–3 and highlights day 4.
	 */
	protected void refreshDayViews(){
		int cday = CheckinInfo.getCheckinDay();
		// Caps the day at 7 so every index computed below stays within the seven cells.
		if(cday > 7){
			cday = 7;
		}

		int cstatus = CheckinInfo.getCheckinStatus();
		if(cstatus > 1){
			cday = 0;
		}else{
			if(cday == 7 && cstatus == 1){
				cday = 0;
			}
		}

		int[] cpoints;

		int colorBgActivity = getResources().getColor(R.color.day_container_bg_blue);
		int colorTextDef = getResources().getColor(R.color.text_gray_gray);
		int colorTextSign = getResources().getColor(R.color.white_color);

		int lastSuccessDay = cday - (cstatus == 0 ? 1 : 0) - 1;
		int todayDay = cstatus == 0 ? cday-1 : (cstatus == 1 ? cday : 0);

		cpoints = PrefsManager.getInstance().getCheckinPoints();
		// A missing or short points list falls back to 100 for every day, so cpoints[i] below
		// never goes out of range.
		if(cpoints == null || cpoints.length < 7){
			cpoints = new int[]{100, 100,100, 100, 100, 100, 100};
		}

		for(int i = 0 ; i < 7 ; i ++){
			View cview = findViewById(this.dayContainers[i]);
			// Only today's cell gets the blue background and white text; ticked days and future
			// days share the same colors and differ only by icon.
			if(i <= lastSuccessDay){
				cview.setBackgroundColor(colorTextSign);
			}else if(i == todayDay){
				cview.setBackgroundColor(colorBgActivity);
			}else{
				cview.setBackgroundColor(colorTextSign);
			}

			TextView dtext = findViewById(this.dayTexts[i]);
			if(i <= lastSuccessDay){
				dtext.setTextColor(colorTextDef);
			}else if(i == todayDay){
				dtext.setTextColor(colorTextSign);
			}else{
				dtext.setTextColor(colorTextDef);
			}

			TextView ptext = findViewById(this.dayPoints[i]);
			if(i <= lastSuccessDay){
				ptext.setTextColor(colorTextDef);
			}else if(i == todayDay){
				ptext.setTextColor(colorTextSign);
			}else{
				ptext.setTextColor(colorTextDef);
			}

			ptext.setText(cpoints[i]+"");

			ImageView dicon = findViewById(this.dayIcons[i]);
			if(i <= lastSuccessDay){
				dicon.setImageResource(R.drawable.checkin_ok_yellow);
			}else if(i == todayDay){
				dicon.setImageResource(cstatus == 0 ? R.drawable.checkin_ok_white : R.drawable.checkin_not_get_white);
			}else{
				dicon.setImageResource(R.drawable.checkin_not_get_yellow);
			}
		}

		// Status 0 disables the button; no branch here enables it again.
		if(cstatus == 0){
			this.checkinButton.setEnabled(false);
		}
	}

	protected void showCreditDialog(int credit){
        // Redraws the grid first so it shows the new check-in state behind the dialog.
        this.refreshDayViews();
        
        this.checkinDialog = new AddCreditDialog(this);
        this.checkinDialog.setCloseListener(this);
		this.checkinDialog.setCredits(credit);
		this.checkinDialog.show();
	}

    @Override
    public void onClosed() {
        this.checkinDialog = null;

		// The check-in ad is shown only after the credit dialog closes; onClick required this ad
		// unit to be ready before it sent the request.
		AdManager.getInstance().showAd(this, AdUnits.CHECKIN, null);
    }

	protected void showCheckinFailed(){
		Toast.makeText(this, this.getResources().getString(R.string.checkin_failed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        
        switch (id){
			case R.id.daily_checkin_btn:
                if(this.checkinReady){
					//check in only when an ad is available, otherwise request one
					if(AdManager.getInstance().isAdReady(AdUnits.CHECKIN)){
                    	this.checkinReady = false;

                    	// Registering just before the request makes sure onTaskResult receives the
                    	// result; the callback stays registered until onDestroy.
                    	AccountManager.getInstance().addCallback(this);
                    	AccountManager.getInstance().checkin();
					}else{
						// Starts loading the ad and tells the user why nothing happened;
						// checkinReady stays true, so the next tap can try again.
						AdManager.getInstance().loadAd(this, AdUnits.CHECKIN, null);
						Toast.makeText(this, this.getResources().getString(R.string.checkin_error_no_ad), Toast.LENGTH_LONG).show();
					}
                }
				break;

			default:
				break;
		}
	}
}
