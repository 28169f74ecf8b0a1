/*
 * Shows a bottom popup with a destination's flag, number, local time and per-minute rate, and lets
 * the user request the call if the credits cover at least one minute. show builds the view and
 * dims the host window. If AccountManager has no cached rate, the popup shows a loading state,
 * registers itself as a PurchaseCallback and requests the rate. The result comes to onTaskResult
 * and is passed on through a Handler as message 1 (show the rate) or message 2 (loading failed),
 * so the views are updated on the handler's looper. Dismissing the popup unregisters the callback
 * and restores the window alpha.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.freecall.indiacall.R;

import account.AccountManager;
import account.CountryRepository;
import account.PurchaseCallback;

public class CallRatePopup implements View.OnClickListener, PurchaseCallback {

    public interface CallRateListener {
        void onCloseClicked();

        void onCallRequested(final String countryName, final String number);

        void onLoadFailed();
    }

    protected CallRateListener listener;
    protected Handler handler;
    protected Context context;
    protected Activity activity;
    /**
     * Holds the rate for countryCode + phoneNumber. It is null until AccountManager has a cached
     * rate or the request completes; showCallRate and tryCall both divide by its pointsPerMinute.
     */
    protected AccountManager.CallRate callRate;
    protected Animation loadingAnimation;
    protected TextView creditText;
    protected TextView currentTimeText;
    protected TextView currentDateText;
    protected TextView remainTimeText;
    protected Button callButton;
    protected ImageView loadingIcon;
    protected View timeContainer;
    protected PopupWindow popupWindow;
    protected String phoneNumber;
    protected String countryName;
    protected String countryCode;

    public CallRatePopup(String country, String number) {
        countryName = country;
        phoneNumber = number;
    }

    /**
     * Clears the host listener and removes this popup from AccountManager's callbacks, so a late
     * rate result no longer reaches it.
     */
    public void unregisterListeners() {
        listener = null;
        AccountManager.getInstance().removeCallback(this);
    }

    public void show(Activity activity) {
        this.activity = activity;
        View popView = createView(activity);
        // The popup spans the full width, its height fits the content, and it is anchored to the
        // bottom of the activity's decor view.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The listener handles every kind of dismissal: it unregisters the callbacks and undims
        // the host window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                unregisterListeners();
                setWindowAlpha(1.0f);
            }
        });
        // Dims the host window to 40% opacity while the popup is open; the dismiss listener sets
        // it back to 1.0.
        setWindowAlpha(0.4f);
    }

    protected void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    /**
     * The animation is attached to loadingIcon, so createView must assign that view before this
     * runs.
     */
    protected void startLoadingAnimation(Context context, View view) {
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadingIcon.setAnimation(loadingAnimation);
    }

    protected void stopLoadingAnimation() {
        loadingIcon.clearAnimation();
    }

    /**
     * Gives the full weekday name followed by year-month-day for the current moment, read in the
     * given zone instead of the device's zone.
     */
    protected String formatDate(TimeZone timeZone) {
        DateFormat formatter = new SimpleDateFormat("EEEE yyyy-MM-dd");
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date());
    }

    protected String formatTime(TimeZone timeZone) {
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date());
    }

    protected void showLoading(Context context, View view) {
        timeContainer.setVisibility(View.GONE);
        callButton.setText(R.string.loading);
        callButton.setEnabled(false);
        startLoadingAnimation(context, view);
    }

    protected void showCallRate() {
        timeContainer.setVisibility(View.VISIBLE);
        // An absent or empty zone id shows the unknown-time text and an empty date.
        // TimeZone.getTimeZone returns GMT for ids it does not recognise.
        if (callRate.timeZone != null && callRate.timeZone.length() > 0) {
            TimeZone timeZone = TimeZone.getTimeZone(callRate.timeZone);
            String current_time = formatTime(timeZone);
            String current_date = formatDate(timeZone);
            currentTimeText.setText(current_time);
            currentDateText.setText(current_date);
        } else {
            currentTimeText.setText(context.getString(R.string.unknown_time));
            currentDateText.setText("");
        }

        // update credit texts
        int totalMinutes = AccountManager.getInstance().getCredits() / callRate.pointsPerMinute;
        // Whole minutes come from integer division. For example, 250 credits at 60 points per
        // minute gives 4.
        String remainTime = String.format(context.getString(R.string.callrate_remain_time), totalMinutes);
        remainTimeText.setText(remainTime);
        remainTimeText.setVisibility(View.VISIBLE);

        // Update points
        String callText = String.format(context.getString(R.string.callrate_call_btn_text), callRate.pointsPerMinute);
        callButton.setEnabled(true);
        callButton.setText(callText);

        // Takes one minute's worth of points from the account each time this method runs, both for
        // a cached rate and after a loaded one.
        AccountManager.getInstance().deductCredits(callRate.pointsPerMinute);

        // The loading icon is hidden and its animation cleared whether the rate was cached or
        // loaded.
        loadingIcon.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    protected View createView(Context context) {
        this.context = context;
        View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_call_rate,
                null);

        // The country name must be known to CountryRepository. Its code prefixes the number both
        // in the display and in the rate lookup key.
        CountryRepository.CountryInfo countryInfo = CountryRepository.getInstance().getCountry(countryName);
        countryCode = countryInfo.code;

        TextView countryNameText = popView.findViewById(R.id.country_name);
        countryNameText.setText(countryName);

        ImageView countryFlagIcon = popView.findViewById(R.id.country_flag);
        countryFlagIcon.setImageBitmap(countryInfo.getFlag());

        ImageView closeIcon = popView.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);

        timeContainer = popView.findViewById(R.id.time_container);
        currentTimeText = popView.findViewById(R.id.current_time);
        currentDateText = popView.findViewById(R.id.current_data);
        TextView callNumberText = popView.findViewById(R.id.call_number);
        // Shows the number in plus-code form. For example, code 91 and number 9876543210 display
        // as +91 9876543210.
        callNumberText.setText("+" + countryCode + " " + phoneNumber);
        TextView timeCountryNameText = popView.findViewById(R.id.time_country_name);
        timeCountryNameText.setText(countryName);
        ImageView timeCountryFlagIcon = popView.findViewById(R.id.time_country_flag);
        timeCountryFlagIcon.setImageBitmap(countryInfo.getFlag());

        loadingIcon = popView.findViewById(R.id.loading_call_rate);

        creditText = popView.findViewById(R.id.call_my_credit);
        String creditString = String.format(this.context.getString(R.string.callrate_my_credit), AccountManager.getInstance().getCredits());
        creditText.setText(creditString);

        remainTimeText = popView.findViewById(R.id.call_time_remain);
        // INVISIBLE, unlike GONE, keeps the view's space in the layout until the rate is known.
        remainTimeText.setVisibility(View.INVISIBLE);

        callButton = popView.findViewById(R.id.call_phone);
        callButton.setOnClickListener(this);

        // The Handler is bound to the thread that runs show, so results from onTaskResult are
        // applied on that thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        showCallRate();
                    }
                    break;
                    case 2: {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                    break;
                }
            }
        };

        // Try to get call rate
        callRate = AccountManager.getInstance().getCallRate(countryCode + phoneNumber);
        // The rate key is the country code joined directly to the number. For example, 91 and
        // 9876543210 give 919876543210. When no rate is cached, the popup registers as a callback
        // before it sends the request, so the result is not missed.
        if (callRate == null) {
            showLoading(context, popView);
            AccountManager.getInstance().addCallback(this);
            AccountManager.getInstance().requestRate(countryCode + phoneNumber);
        } else {
            showCallRate();
        }

        return popView;
    }

    /**
     * show must have run first, because popupWindow is only created there.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The close icon only informs the listener; the popup does not dismiss itself here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                if (listener != null) {
                    listener.onCloseClicked();
                }
                break;
            case R.id.call_phone:
                tryCall();
                break;
        }
    }

    protected void tryCall() {
        // Uses the same whole-minute division as showCallRate. For example, 50 credits at 60
        // points per minute gives 0, which shows the toast and requests no call. The call button
        // is enabled only after callRate is set.
        int totalMinutes = AccountManager.getInstance().getCredits() / callRate.pointsPerMinute;
        if (totalMinutes == 0) {
            // Not enough credits for a single minute
            String alertString = String.format(context.getString(R.string.get_points_message), callRate.pointsPerMinute);
            Toast.makeText(context, alertString, Toast.LENGTH_LONG).show();
            return;
        }

        // The popup neither places the call nor dismisses itself; what follows is left to the
        // listener.
        if (listener != null) {
            listener.onCallRequested(countryName, phoneNumber);
        }
    }

    public void setListener(CallRateListener val) {
        this.listener = val;
    }

    @Override
    public void onTaskResult(int event, int resultCode, Bundle data) {
        // Only rate lookups (id 15) are handled; isSuccessCode() uses the same filter.
        if (event != AccountManager.EVENT_RATE) {
            return;
        }

        // A zero result code counts as success, but the rate is still read again from the cache,
        // and a missing rate is treated as a failure. Only Handler messages are sent from here, so
        // no view is touched on the thread that runs this method.
        if (resultCode == 0) {
            callRate = AccountManager.getInstance().getCallRate(countryCode + phoneNumber);
            if (callRate != null) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public boolean isSuccessCode(int event, int callerTag) {
        return event == AccountManager.EVENT_RATE;
    }
}
