/*
 * Runs the app's main screen: a drawer of account items, a two-tab bottom bar that switches
 * between a call list and a score fragment, and a dialpad fragment opened from a floating button.
 * onTaskResult does no view work itself. It turns AccountManager events into numbered messages for
 * MainHandler, whose cases redraw the drawer menu and header or start follow-up work. Every call
 * takes one path: dialNumber or startCallWithInfo fill phoneNumber, countryCode, countryName and
 * callSource, then startCall checks the rate against the credits and opens CalloutActivity with
 * request code 4, whose result comes back to onCallResult. onCreate has to build the navigation
 * view, header and FabController before the menu updates, tabs and fragments use them, and it ends
 * by starting a thread that loads account state, ads and the update check.
 */
package me.freecall.callindia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.dialer.dialpad.DialpadFragment;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.NoticeManager;
import app.ui.FiveStarDialog;
import update.UpdateChecker;
import event.EventBuilder;
import call.CallService;
import util.DialogBuilder;
import util.InviteCache;
import util.KeyTonePlayer;
import util.Logger;
import util.PermissionHelper;
import util.Strings;
import fab.FabController;
import ads.AdPlacement;
import ads.AdManager;
import animation.AnimationEndListener;
import animation.Interpolators;
import account.AccountManager;
import account.ApiErrors;
import account.CountryRepository;
import account.PrefsManager;
import account.PurchaseCallback;
import account.ReferrerTracker;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.NotificationService;
import me.freecall.indiacall.R;

/**
 * The activity registers itself with AccountManager and CallService in onCreate and removes itself
 * in onDestroy, so their callbacks reach it only between those two points.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DialpadFragment.DialpadListener, DialpadFragment.DialpadHost,
        NavigationView.OnNavigationItemSelectedListener, PurchaseCallback, CallService.CallServiceListener, CallListFragment.OnCallRecordListener, UpdateChecker.UpdateCheckListener, CallRatePopup.CallRateListener{

    /**
     * Set by the constructor and returned by getInstance. The background init thread and handler
     * case 6 pass it to AdManager as the activity.
     */
    protected static MainActivity instance;
    /**
     * True only on the launch where ReferrerTracker had no first launch time yet. It picks the
     * score tab as the starting tab and sets value 1 on the launch event.
     */
    protected boolean newUser = false;
    protected BottomNavigationBar bottomNavigationBar;
    protected CallListFragment callFragment;
    protected ScoreFragment scoreFragment;
    protected DialpadFragment dialpadFragment;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected FrameLayout frameContent;
    protected FabController fabController;
    /**
     * True from onSaveInstanceState until the next onResume or onNewIntent. hideDialpad reads it
     * so that it never commits a fragment transaction after state is saved, which
     * FragmentTransaction.commit rejects with an exception.
     */
    protected boolean stateSaved;
    protected FirebaseAnalytics analytics;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    protected View headerView;
    protected AccountManager accountManager;
    protected CallService callManager;
    private com.google.android.ump.ConsentInformation consentInformation;
    protected MainHandler handler;
    /**
     * phoneNumber, countryCode, countryName and callSource hold the pending call target. startCall
     * reads them directly, so the permission callback and the rate popup can resume a call without
     * passing arguments.
     */
    protected String phoneNumber;
    protected String countryCode;
    protected String countryName;
    /**
     * Set to 1 for calls from the dialpad and to 2 for calls from a call list record, then sent to
     * CalloutActivity as the "from" extra.
     */
    protected int callSource;
    protected String inviteTag;
    /**
     * Non-null only while a CallRatePopup waits for the user. onLoadFailed, onCallRequested and
     * onCloseClicked each dismiss it and set it back to null.
     */
    protected CallRatePopup pendingCall;
    protected UpdateChecker updateChecker;
    protected NoticeManager noticeManager = null;

    /**
     * Attached to slideInAnimation, so the end of the opening slide triggers nothing.
     */
    AnimationEndListener emptyAnimationListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    /**
     * Attached to slideOutAnimation. When the closing slide ends, the dialpad fragment is hidden
     * and the action bar, content frame and bottom bar come back, in that order.
     */
    AnimationEndListener hideAnimationListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            hideDialpad();
            setContentVisible(true);
        }
    };

    /**
     * Built in onCreate, so handleMessage runs on the thread that created the activity. The codes
     * are the "what" values posted from onTaskResult, the background init and the delayed
     * retries.
     */
    class MainHandler extends Handler {
        public MainHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // A code not listed here is ignored. Codes 8, 9 and 21 read their result from arg1,
            // while the rest are sent empty.
            switch (message.what) {
            case 1:
                onAccountCreated();
                break;
            case 2:
                showCreateAccountFailed();
                break;
            case 3:
                syncUserInfo();
                break;
            case 4:
                refreshBalance();
                break;
            case 5:
                refreshBalanceInfo();
                break;
            case 6:
                // Case 6 is posted 200 ms after a call ends and loads the default ad placement
                // ahead of time.
                AdManager.getInstance().loadAd(MainActivity.getInstance(),
                        AdPlacement.DEFAULT, null);
                break;
            case 7:      // Invalid token:
               showTokenInvalidDialog();
                break;
            case 8:     // Check inviter result
                clearInviteCache(message.arg1);
                break;
            case 9:    // Inviter result
                onInviterResult(message.arg1);
                break;
            case 10:   // Check inviter cache state
                checkInviterCache();
                break;
            case 11:
                // Case 11 is posted 5000 ms after the background init for a registered user.
                AccountManager.getInstance().requestRefresh();
                break;
            case 12:    // refresh call rate, invite right
                refreshCallInfo();
                break;
            case 14:
                onFallbackMessage();
                break;
            case 16:
                updateEmailDisplay();
                break;
            case 17:
                // The status update runs only in app mode 1, after a session event succeeded.
                if (CallIndiaApplication.getAppMode() == 1) {
                    accountManager.updateStatus();
                }
                break;
            case 18:
                // After a features event, the install-app entry on the score fragment is refreshed
                // in app mode 1 only, and the fallback hook then runs in every mode.
                if (CallIndiaApplication.getAppMode() == 1 && scoreFragment != null) {
                    scoreFragment.updateInstallAppVisibility();
                }
                onFallbackMessage();
                break;
            case 19:
                updateBalanceTitle();
                break;
            case 20:
                updateBindPhoneItems();
                break;
            case 21:
                onAccountDeleted(message.arg1);
                break;
            }
        }
    }

    /**
     * Each new instance replaces the static instance, so getInstance returns the most recently
     * constructed activity.
     */
    public MainActivity() {
        instance = this;
    }

    /**
     * Empty hook reached from handler codes 14 and 18. A subclass can override it to react to
     * credit and feature updates.
     */
    protected void onFallbackMessage() {
    }

    /**
     * Runs after a successful call-info event. It redraws the inviter item, whose visibility
     * depends on the invite right, and the call rate item.
     */
    protected void refreshCallInfo() {
        updateInviterItem();
        updateCallRateItem();
    }

    /**
     * refreshBalance (code 4) and refreshBalanceInfo (code 5) both end up only redrawing the
     * credits title in the drawer.
     */
    public void refreshBalance() {
        updateBalanceTitle();
    }

    /**
     * Runs when LoginActivity returns type 1 for request code 1. Success is judged only by whether
     * AccountManager now holds a non-empty email. On success it redraws the list and every drawer
     * item, resets CallService and hands it the bound phone and auth credentials, then pushes the
     * device id and syncs the account. On failure it only shows a toast.
     */
    protected void onLoginResult() {
        String email = accountManager.getEmail();
        if (email.length() > 0) {
            Toast.makeText(this, "Login success.", Toast.LENGTH_SHORT).show();
            callFragment.refresh();
            updateUserId();
            updateEmailDisplay();
            updateBalanceTitle();
            updateCallRateItem();
            updateBindPhoneItems();
            updateLogoutItem();
            updateInviterItem();
            onDataRefreshed();
            if (email.length() > 0) {
                callManager.reset();
                callManager.setPhone(accountManager.getPhoneNumber());
                callManager.setCredentials(accountManager.getAuthToken(), accountManager.getAuthSecret());
            }
            AccountManager.getInstance().updateAccount(0,
                    PrefsManager.getInstance().getDeviceId());
            AccountManager.getInstance().syncAccount();
        } else {
            Toast.makeText(this, "Login failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the cached account and empties the CallService phone and credentials, then redraws
     * the header and menu so they show the logged-out state. logout and a successful delete both
     * use it.
     */
    protected void resetAccountState() {
        accountManager.clearCache();
        callManager.reset();
        callManager.setPhone("");
        callManager.setCredentials("", "");
        callFragment.refresh();
        updateEmailDisplay();
        updateBalanceTitle();
        updateBindPhoneItems();
        updateLogoutItem();
        updateLogoutItem();
        updateUserId();
        updateInviterItem();
        onDataRefreshed();
    }

    private void onDataRefreshed() {
    }

    /**
     * A tapped call list record gives a country name, which CountryRepository maps to its code.
     * The call then goes through startCallWithInfo with source 2.
     */
    @Override
    public void onCallRecordAction(String number, String country, String recordPath) {
        startCallWithInfo(number, CountryRepository.getInstance().getCountryCode(country), country);
    }

    /**
     * Runs for request code 1 when LoginActivity returns type 2. As with login, success means a
     * non-empty email is now stored.
     */
    protected void onBindEmailResult() {
        if (accountManager.getEmail().length() > 0) {
            Toast.makeText(this, "Bind email success!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Bind email failed.", Toast.LENGTH_SHORT).show();
        }
        updateEmailDisplay();
    }

    /**
     * Receives the result of request code 3 (set phone), whether or not the data is null. Nothing
     * happens here, and subclasses may override it.
     */
    public void onSetPhoneResult(Intent intent) {
    }

    /**
     * Receives the result of request code 10045 and does nothing here.
     */
    protected void onCancelResult() {
    }

    /**
     * Reached through handler code 1 after account creation succeeds. It redraws the id, rate and
     * balance, sends the device id, syncs, and then hands credentials to CallService through
     * syncUserInfo.
     */
    public void onAccountCreated() {
        updateUserId();
        updateCallRateItem();
        updateBalanceTitle();
        accountManager.updateAccount(0, PrefsManager.getInstance().getDeviceId());
        accountManager.syncAccount();
        syncUserInfo();
    }

    public void showCreateAccountFailed() {
        Toast.makeText(this, "Create account failed\uff0cplease check the network.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTaskResult(int state, int result, Bundle bundle) {

        switch(state) {
            case AccountManager.EVENT_CREATED:
                if (result == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
            case AccountManager.EVENT_CALL_INFO:
                if (result == 0) {
                    handler.sendEmptyMessage(12);
                }
                break;
            case AccountManager.EVENT_BALANCE:
                if (result == 0) {
                    handler.sendEmptyMessage(4);
                }
                break;
            case AccountManager.EVENT_CREDIT_CHANGE:
                if (result == 0) {
                    handler.sendEmptyMessage(5);
                }
                break;
            case AccountManager.EVENT_INVITER_BOUND:
                // The bundle must be present for this event. The caller tag decides whether the
                // result belongs to a call-status check or to an inviter binding sent from
                // showSetInviterDialog. A tag matching neither of this instance's ids is ignored.
                int tag = bundle.getInt("caller_tag", 0);
                if (tag == getCallTagId()) {
                    onCallStatusResult(result);
                } else if (tag == getInviterTagId()) {
                    onCallTagResult(result, bundle);
                }
                break;
            case AccountManager.EVENT_REFRESHED:
                // Only result 5 from a refresh is acted on. It opens the token-invalid dialog,
                // whose only button logs out.
                if (result == 5) {
                    handler.sendEmptyMessage(7);
                }
                break;
            case AccountManager.EVENT_SESSION:
                if (result == 0) {
                    // The new token is given to CallService right here, before the handler
                    // message, so CallService holds it before the UI reacts through code 17.
                    CallService.getInstance().setToken(AccountManager.getInstance().getAuthToken());
                    handler.sendEmptyMessage(17);
                }
                break;
            case AccountManager.EVENT_CREDITS_UPDATED:
                if (result == 0) {
                    handler.sendEmptyMessage(14);
                }
                break;
            case AccountManager.EVENT_FEATURES:
                if (result == 0) {
                    handler.sendEmptyMessage(18);
                }
                break;
            // Event 24 is matched by its number. On success it redraws the credits title through
            // code 19.
            case 24:
                if (result == 0) {
                    handler.sendEmptyMessage(19);
                }
                break;
            case AccountManager.EVENT_PHONE_ITEMS:
                if (result == 0) {
                    handler.sendEmptyMessage(20);
                }
                break;
            case AccountManager.EVENT_DELETED:
                // Deletion builds its own message so the result, success or not, reaches
                // onAccountDeleted in arg1.
                Message message = new Message();
                message.what = 21;
                message.arg1 = result;
                handler.sendMessage(message);
                break;
            case AccountManager.EVENT_EMAIL_BOUND:
                if (result == 0) {
                    handler.sendEmptyMessage(16);
                }
            }
    }

    /**
     * Local state and UI are reset first, then the drawer closes, and only after that does
     * AccountManager clear its session.
     */
    protected void logout() {
        resetAccountState();
        drawerLayout.closeDrawer(navigationView);
        accountManager.clearSession();
    }

    /**
     * Result 0 resets the account state and shows an info dialog. Any other result shows only a
     * long toast.
     */
    protected void onAccountDeleted(int result) {
        if (result == 0) {
            resetAccountState();
            (new DialogBuilder(this)).info(R.string.delete_account_succ,
                    0, R.string.btn_ok, null);
        } else {
            Toast.makeText(this, R.string.delete_account_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For event 9, only the two tags owned by this instance are accepted. Every other event
     * accepts only the untagged value 0.
     */
    @Override
    public boolean isSuccessCode(int event, int tag) {
        if (event == AccountManager.EVENT_INVITER_BOUND) {
            return tag == this.getCallTagId() || tag == this.getInviterTagId();
        } else {
            return tag == 0;
        }
    }

    /**
     * Handles code 8. The pending inviter in ReferrerTracker is cleared for every result, but the
     * invite cache for inviteTag is cleared only when the code is 0.
     */
    protected void clearInviteCache(int code) {
        ReferrerTracker.getInstance().setPendingInviter("");
        if (code == 0) {
            InviteCache.clear(this.inviteTag);
        }
    }

    /**
     * Result -1 schedules another inviter cache check (code 10) after 300000 ms, which is five
     * minutes. Any other result is forwarded as code 8 with the result in arg1.
     */
    protected void onCallStatusResult(int result) {
        if (result == -1) {
            this.handler.sendEmptyMessageDelayed(10, 300000L);
        } else {
            Message message = Message.obtain();
            message.what = 8;
            message.arg1 = result;
            this.handler.sendMessage(message);
        }
    }

    /**
     * On 0 it clears the invite cache, redraws the inviter item and confirms with a toast.
     * Otherwise ApiErrors maps the code to a message, and an empty message shows no toast.
     */
    protected void onInviterResult(int code) {
        if (code == 0) {
            InviteCache.clear(this.inviteTag);
            updateInviterItem();
            Toast.makeText(this, getString(R.string.set_inviter_succ), Toast.LENGTH_LONG).show();
        } else {
            String message = ApiErrors.getErrorMessage(code, this);
            if(!TextUtils.isEmpty(message)) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void scheduleStatusCheck() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(10, 20000L);
        }
    }

    @Override
    public void onCallEnded() {
    }

    /**
     * Re-posts the inviter binding result as code 9, so onInviterResult and its toasts run on the
     * handler's thread.
     */
    protected void onCallTagResult(int result, Bundle bundle) {
        Message message = Message.obtain();
        message.what = 9;
        message.arg1 = result;
        this.handler.sendMessage(message);
    }

    /**
     * The two tag ids come from this instance's hashCode with fixed offsets, so results for this
     * activity can be told apart from each other and from other callers. For example, hashCode
     * 1000 gives call tag 1101 and inviter tag 1102.
     */
    private int getCallTagId() {
        return this.hashCode() + 101;
    }

    private int getInviterTagId() {
        return this.hashCode() + 102;
    }

    @Override
    public void onDialNumber(String number) {
        this.toggleDialpad(true, true);
        this.dialNumber(number);
    }

    /**
     * Runs on a new thread that first sleeps 500 ms, and an interrupt only prints its stack trace.
     * Local account data is reloaded before the sync and session start. A user with no id has the
     * session cleared. A registered user sends the device id, syncs, gets a refresh 5000 ms later,
     * and gets an inviter cache check 20000 ms later if an inviter is pending. Work that touches
     * views comes back through the handler.
     */
    protected void startBackgroundInit() {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                accountManager.reloadLocal();
                callManager.startSync();
                accountManager.initSession();
                // An empty user id is treated as no account, so no device update, refresh or
                // inviter check is scheduled.
                if (accountManager.getUserId().length() == 0) {
                    accountManager.clearSession();
                } else {
                    accountManager.updateAccount(0, PrefsManager.getInstance().getDeviceId());
                    accountManager.syncAccount();
                    handler.sendEmptyMessageDelayed(11, 5000L);
                    if (!TextUtils.isEmpty(ReferrerTracker.getInstance().getPendingInviter())) {
                        handler.sendEmptyMessageDelayed(10, 20000L);
                    }
                }

                AdManager.getInstance().loadAd(MainActivity.getInstance(), AdPlacement.DEFAULT, null);
                // After loading the default placement, it asks AdManager to show the placement
                // named "WatchVideoRewarded".
                AdManager.getInstance().showAd(MainActivity.getInstance(), "WatchVideoRewarded", null);

                updateChecker.check();
                // The launch event carries value 1 only for a first-launch user and is otherwise
                // sent with no value.
                if (isNewUser()) {
                    (new EventBuilder()).begin().setValue(1).send();
                } else {
                    (new EventBuilder()).begin().send();
                }

                // The notice manager is created at most once per activity instance.
                if (noticeManager == null) {
                    noticeManager = new NoticeManager();
                    noticeManager.register();
                }
            }
        })).start();
    }

    /**
     * A rate of 0 gives an error toast, and credits below the rate open the get-points dialog.
     * Otherwise CalloutActivity starts with request code 4. For example, with a rate of 500,
     * credits of 300 open the dialog, while credits of 800 start the call with a balance of 800.
     */
    protected void startCall() {
        int mCallRate = this.accountManager.getCallRate();
        int credit = this.accountManager.getCredits();
        if (mCallRate == 0) {
            Toast.makeText(this, getString(R.string.error_call_rate_equal_0), Toast.LENGTH_LONG).show();
        } else if (credit < mCallRate) {
            this.showGetPointsDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("number", this.phoneNumber);
            intent.putExtra("ccode", this.countryCode);
            intent.putExtra("cname", this.countryName);
            intent.putExtra("call_rate", mCallRate);
            intent.putExtra("balance", credit);
            intent.putExtra("from", this.callSource);
            intent.setClass(this, CalloutActivity.class);
            this.startActivityForResult(intent, 4);
        }

    }

    /**
     * Once a token exists, CallService gets the bound phone number and the token with its secret.
     * While the token is empty it re-posts itself as code 3 every 3000 ms.
     */
    public void syncUserInfo() {
        String token = this.accountManager.getAuthToken();
        if (token.length() > 0) {
            String secret = this.accountManager.getAuthSecret();
            this.callManager.setPhone(this.accountManager.getPhoneNumber());
            this.callManager.setCredentials(token, secret);
        } else {
            this.handler.sendEmptyMessageDelayed(3, 3000L);
        }

    }

    /**
     * The country comes from the stored preference, not from the number. In app modes 1 and 5 an
     * Indian prefix is removed first. RECORD_AUDIO is requested with code 1. When PermissionHelper
     * returns true the call starts now. Otherwise a grant is handled in
     * onRequestPermissionsResult, which calls startCall with the fields stored here.
     */
    protected void dialNumber(String number) {
        String cachedCountry = PrefsManager.getInstance().getCountryName();
        this.countryName = cachedCountry;
        this.countryCode = CountryRepository.getInstance().getCountryCode(cachedCountry);
        if (CallIndiaApplication.getAppMode() == 1 || CallIndiaApplication.getAppMode() == 5) {
            this.phoneNumber = this.stripCountryCode(number);
        }else{
            this.phoneNumber = number;
        }

        this.callSource = 1;

        if (PermissionHelper.requestIfNeeded(this,
                Manifest.permission.RECORD_AUDIO, 1)) {
            this.startCall();
        }
    }

    /**
     * The dialog's only button logs out, so a rejected token ends the local session once the user
     * confirms.
     */
    protected void showTokenInvalidDialog() {
        Builder mBuilder = new Builder(this);
        mBuilder.setMessage(this.getString(R.string.tip_token_invalid));
        mBuilder.setPositiveButton(this.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        mBuilder.create().show();
    }

    /**
     * When the app hides call rates, a CallRatePopup for this country and number is shown first,
     * and the call starts only from onCallRequested. Otherwise it starts at once.
     */
    protected void startCallWithInfo(String phone, String code, String country) {
        this.phoneNumber = phone;
        this.countryCode = code;
        this.countryName = country;
        this.callSource = 2;
        if (CallIndiaApplication.isCallRateHidden()) {
            pendingCall = new CallRatePopup(countryName, phoneNumber);
            pendingCall.setListener(this);
            pendingCall.show(this);
        } else {
            startCall();
        }

    }

    /**
     * Reached through code 10. The pending inviter is cleared only when one exists, the user has
     * an id and InviteCache reports inviteTag as valid, and in every other case nothing changes.
     */
    protected void checkInviterCache() {
        String inviter = ReferrerTracker.getInstance().getPendingInviter();
        String userId = AccountManager.getInstance().getUserId();
        if(inviter != null && inviter.length() > 0 && userId.length() > 0) {
            if (InviteCache.isTagValid(this.inviteTag)) {
                ReferrerTracker.getInstance().setPendingInviter("");
            }

        }
    }

    /**
     * Numbers of 10 characters or fewer come back unchanged. Longer ones are checked for "91",
     * then "+91", then "0091", and the first match is removed. For example, 919812345678 and
     * +919812345678 both become 9812345678. An 11+ character number without these prefixes is
     * returned as it is. The length check keeps substring(0, 4) in range.
     */
    protected String stripCountryCode(String number) {
        String mPhoneNumber = number;
        if(number.length() <= 10) {
            mPhoneNumber = number;
        } else {
            String countryCodeStr = number.substring(0, 2);
            if (countryCodeStr.equals("91")) {
                mPhoneNumber = number.substring(2);
            } else {
                countryCodeStr = number.substring(0, 3);
                if (countryCodeStr.equals("+91")) {
                    mPhoneNumber = number.substring(3);
                } else {
                    countryCodeStr = number.substring(0, 4);
                    if (countryCodeStr.equals("0091")) {
                        mPhoneNumber = number.substring(4);
                    }
                }
            }
        }

        return mPhoneNumber;
    }

    @Override
    public void onDialpadDigit(int digit) {

    }

    @Override
    public void onDialpadHidden() {

    }

    /**
     * The dialpad fragment is added once and only shown afterwards. animate chooses an animated FAB
     * hide over an immediate one.
     */
    protected void showDialpad(boolean animate) {
        FragmentTransaction fragmentTransaction =  getFragmentManager().beginTransaction();
        if(dialpadFragment == null ) {
            dialpadFragment = new DialpadFragment();
            dialpadFragment.setListener(this);
            // The fragment is added under the tag "dialpad" into dialtacts_container, and later
            // shows reuse the same instance.
            fragmentTransaction.add(R.id.dialtacts_container, dialpadFragment, "dialpad");
        }else {
            fragmentTransaction.show(dialpadFragment);
        }
        dialpadFragment.setAnimate(animate);
        fragmentTransaction.commit();

        if (animate){
            fabController.animateHide();
        }else {
            fabController.setVisible(false);
        }
    }

    /**
     * Called when the rate popup fails to load. The popup is discarded, so the pending call is
     * abandoned, and a network error toast is shown.
     */
    @Override
    public void onLoadFailed() {
        if (pendingCall != null) {
            pendingCall.dismiss();
            pendingCall = null;
        }
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    protected void showFiveStarDialog() {
        FiveStarDialog dialogFiveStar = new FiveStarDialog(this);
        dialogFiveStar.show();
    }

    /**
     * The HTML invite text is formatted with the number 5000. The dialog cannot be cancelled, so
     * the user must pick a button. The negative button is recoloured only after show(), because
     * AlertDialog.getButton returns null before the dialog is shown.
     */
    protected void showInviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invite_friend_dialog_title));
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.invite_desc), 5000)));
        builder.setPositiveButton(getString(R.string.yes_i_do), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(MainActivity.this, InviteActivity.class);
                MainActivity.this.startActivity(intent);

            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.text_gray_gray));
    }

    @Override
    public void onDialpadTabChanged() {
    }

    @Override
    public void onDialpadVisibilityChanged(int visibility) {
    }

    protected void startFeedbackActivity(){
            Intent intent = new Intent();
            intent.setClass(this, FeedbackActivity.class);
            this.startActivity(intent);
    }

    /**
     * Call info pushed by CallService is ignored here, since the drawer reads its values from
     * AccountManager instead.
     */
    @Override
    public void onCallInfoUpdate(String cname, String ccode, int free, int a_code,
                                 int d_pulse, int d_rate, int b_pulse,
                                 int b_rate, int b_p2p, int credit) {

    }

    /**
     * Toggles the header between the email text and the login link, depending on whether an email
     * is stored.
     */
    private void updateEmailDisplay() {
        String email = this.accountManager.getEmail();
        if (email.length() > 0) {
            this.showEmail(email);
        } else {
            this.showLoginPrompt();
        }
    }

    /**
     * Formats the current credits into the menu_credits string as the title of the balance menu
     * item.
     */
    private void updateBalanceTitle() {
        int credit = this.accountManager.getCredits();
        MenuItem item = this.navigationView.getMenu().findItem(R.id.navigation_balance);
        item.setTitle(String.format(this.getString(R.string.menu_credits), credit));
    }

    public void refreshBalanceInfo() {
        updateBalanceTitle();
    }

    /**
     * When call rates are hidden the item is made invisible. Otherwise its title shows the current
     * rate and its visibility is left as it is.
     */
    private void updateCallRateItem() {
        MenuItem rateItem = this.navigationView.getMenu().findItem(R.id.navigation_rate);
        if (CallIndiaApplication.isCallRateHidden()) {
            rateItem.setVisible(false);
        } else {
            int callRate = this.accountManager.getCallRate();
            rateItem.setTitle(String.format(this.getString(R.string.menu_call_rate), callRate));
        }
    }

    /**
     * The item has three states: it shows the existing inviter, or offers to set one when the user
     * has the invite right and InviteCache accepts inviteTag, or it is hidden.
     */
    private void updateInviterItem() {
        String inviter = this.accountManager.getInviter();
        boolean canSetInviter = this.accountManager.hasInviteRight() && InviteCache.isTagValid(this.inviteTag);
        MenuItem inviterItem = this.navigationView.getMenu().findItem(R.id.navigation_set_invitation_code);
        if (!TextUtils.isEmpty(inviter)) {
            inviterItem.setTitle(String.format(this.getString(R.string.navigation_item_your_inviter), inviter));
            inviterItem.setVisible(true);
        } else if (canSetInviter) {
            inviterItem.setTitle(this.getString(R.string.navigation_item_set_inviter));
            inviterItem.setVisible(true);
        } else {
            inviterItem.setVisible(false);
        }

    }

    /**
     * The bind-phone and my-phone items are never visible together. A bound phone shows my-phone
     * with the number in its title, and otherwise bind-phone is shown.
     */
    private void updateBindPhoneItems() {
        String boundPhone = this.accountManager.getPhoneNumber();
        Menu menu = this.navigationView.getMenu();
        MenuItem bindPhoneItem = menu.findItem(R.id.navigation_bind_phone);
        MenuItem myPhoneItem = menu.findItem(R.id.navigation_my_phone);
        if (boundPhone.length() > 0) {
            myPhoneItem.setTitle(String.format(this.getString(R.string.menu_my_phone), boundPhone));
            myPhoneItem.setVisible(true);
            bindPhoneItem.setVisible(false);
        } else {
            bindPhoneItem.setVisible(true);
            myPhoneItem.setVisible(false);
        }

    }

    /**
     * A rate of 0 is replaced by 1000 only for the message text. The positive button moves the
     * bottom bar to tab 1, the score tab. Touching outside the dialog does not close it.
     */
    private void showGetPointsDialog() {
        String prompt;
        int mCallRate = this.accountManager.getCallRate();
        if (mCallRate == 0) {
            mCallRate = 1000;
        }

        prompt = String.format(this.getString(R.string.get_points_message), mCallRate);
        Builder mBuilder = new Builder(this);
        mBuilder.setTitle(R.string.get_points_title);
        mBuilder.setMessage(prompt);
        mBuilder.setPositiveButton(this.getString(R.string.get_points_btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                bottomNavigationBar.selectTab(1);
            }
        });

        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Only null is skipped, so an empty id still shows the label with nothing after it.
     */
    private void updateUserId() {
        String userId = this.accountManager.getUserId();
        if (userId != null) {
            this.showUserId(userId);
        }

    }

    private void showUserId(String userId) {
        TextView textUserId = this.headerView.findViewById(R.id.uid);
        textUserId.setText(this.getString(R.string.nv_user_id) + userId);
    }

    private void showEmail(String email) {
        TextView mEmail = this.headerView.findViewById(R.id.email);
        mEmail.setVisibility(View.VISIBLE);
        mEmail.setText(email);
        TextView mLogin = this.headerView.findViewById(R.id.login);
        mLogin.setVisibility(View.GONE);
    }

    private void showLoginPrompt() {
        TextView mEmail = this.headerView.findViewById(R.id.email);
        mEmail.setVisibility(View.GONE);
        TextView mLogin = this.headerView.findViewById(R.id.login);
        mLogin.setVisibility(View.VISIBLE);
    }

    private void updateLogoutItem() {
        String email = this.accountManager.getEmail();
        MenuItem logoutItem = this.navigationView.getMenu().findItem(R.id.navigation_logout);
        if (email.length() > 0) {
            logoutItem.setVisible(true);
        } else {
            logoutItem.setVisible(false);
        }

    }

    /**
     * showScoreFragment and showCallFragment work inside the caller's transaction and show one
     * fragment while hiding the other if it exists. The caller commits.
     */
    private void showScoreFragment(FragmentTransaction transaction) {
        ensureScoreFragment(transaction);
        transaction.show(scoreFragment);
        if(callFragment != null) {
            transaction.hide(callFragment);
        }
    }

    private void showCallFragment(FragmentTransaction transaction) {
        ensureCallFragment(transaction);
        transaction.show(callFragment);
        if(scoreFragment != null) {
            transaction.hide(scoreFragment);
        }
    }

    /**
     * ensureCallFragment and ensureScoreFragment create each fragment once and add it to
     * frame_content. Later calls only reuse the field.
     */
    private void ensureCallFragment(FragmentTransaction transaction) {
        if (callFragment == null) {
            callFragment = new CallListFragment();
            callFragment.setListener(this);
            transaction.add(R.id.frame_content, callFragment, "CallFragment");
        }
    }

    private void ensureScoreFragment(FragmentTransaction transaction) {
        if (scoreFragment == null) {
            scoreFragment = new ScoreFragment();
            transaction.add(R.id.frame_content, scoreFragment, "ScoreFragment");
        }
    }

    /**
     * Does nothing if an inviter is already set. A valid id is sent with the inviter tag, so its
     * result returns through the inviter-bound event to onCallTagResult. An invalid id shows a
     * toast, and the dialog closes either way.
     */
    private void showSetInviterDialog() {
        String inviter = AccountManager.getInstance().getInviter();
        if (!TextUtils.isEmpty(inviter)) {
            return;
        }

        final View view = LayoutInflater.from(this).inflate(R.layout.dlg_set_inviter_user, null);
        Builder mBuilder = new Builder(this);
        mBuilder.setView(view);
        final EditText input = view.findViewById(R.id.editTextInviterUserID);
        mBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String inviterId = input.getText().toString();
                if (Strings.isValidUserId(inviterId)) {
                    AccountManager.getInstance().bindInviter(inviterId, MainActivity.this.getInviterTagId());
                } else {
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.invalid_user_id), Toast.LENGTH_LONG).show();
                }

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        mBuilder.create().show();
    }

    /**
     * Tab 0 is the call list and tab 1 is the score page. The starting tab follows newUser,
     * matching the fragment that initFragments shows. Selecting a tab commits one transaction and
     * shows the FAB only on tab 0.
     */
    private void initBottomNavigation(){
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.bottom_tab_call_fill, getString(R.string.bottom_tab_phone))
                        .setInactiveIconResource(R.drawable.bottom_tab_call)
                        .setActiveColorResource(R.color.bottom_tab_selected)
                        .setInActiveColorResource(R.color.bottom_tab_unselected))
                .addItem(new BottomNavigationItem(R.drawable.bottom_tab_score_fill, getString(R.string.bottom_tab_score))
                        .setInactiveIconResource(R.drawable.bottom_tab_score)
                        .setActiveColorResource(R.color.bottom_tab_selected)
                        .setInActiveColorResource(R.color.bottom_tab_unselected))
                .setBarBackgroundColor(R.color.bottom_tab_bg)
                .setFirstSelectedPosition(newUser ? 1 : 0)
                .initialise();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabSelected(int position) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                switch (position){
                    case 0:
                        fabController.setVisible(true);
                        showCallFragment(transaction);
                        break;
                    case 1:
                        fabController.setVisible(false);
                            showScoreFragment(transaction);
                        break;
                }
                transaction.commit();
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    /**
     * The call fragment is always added. The score fragment is added only when a new user starts
     * on it. Adding, showing and hiding happen in one committed transaction, and the FAB is set to
     * match.
     */
    private void initFragments(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        ensureCallFragment(transaction);

        if(isNewUser()) {
            showScoreFragment(transaction);
            fabController.setVisible(false);
        }else {
            showCallFragment(transaction);
            fabController.setVisible(true);
        }
        transaction.commit();
    }

    /**
     * The login link is underlined and routed to onClick, which opens LoginActivity with request
     * code 1 and type 2. Every menu item is then drawn from the current account state, so the
     * navigation view and header must already exist.
     */
    private void initNavigationHeader() {
        TextView textLogin = headerView.findViewById(R.id.login);
        textLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textLogin.setOnClickListener(this);
        this.updateUserId();
        this.updateEmailDisplay();
        this.updateBalanceTitle();
        this.updateBindPhoneItems();
        this.updateLogoutItem();
        this.updateInviterItem();
        this.onDataRefreshed();
        this.updateCallRateItem();
    }

    /**
     * The fragment is not hidden after state is saved, when it is absent, or when it is already
     * hidden. The FAB mode is reset to default in every case.
     */
    private void hideDialpad(){
        if(!stateSaved && dialpadFragment != null && !dialpadFragment.isHidden()) {
            FragmentTransaction fts = getFragmentManager().beginTransaction();
            fts.hide(dialpadFragment);
            fts.commit();
        }

        fabController.setMode(FabController.MODE_DEFAULT);
    }

    public static Activity getInstance() {
        return instance;
    }

    /**
     * With animation on, slideInAnimation plays on the dialpad view. Otherwise the view is placed
     * at Y fraction 0 with no animation. It expects dialpadFragment to be non-null.
     */
    public void toggleDialpadView() {
        if (dialpadFragment.isAnimate()) {
            dialpadFragment.getView().startAnimation(slideInAnimation);
        } else {
            dialpadFragment.setYFraction(0.0F);
        }
    }

    @Override
    public void onDialpadKey(int keyCode) {
    }

    /**
     * Back on the dialpad closes it with the slide and reports the key as consumed.
     */
    @Override
    public boolean onDialpadBackPressed() {
        toggleDialpad(true, true);
        return true;
    }

    /**
     * Only request code 1, from dialNumber, is handled, and only the first result is checked. A
     * denial leaves the stored call fields unused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startCall();
            }
        }
    }

    private void startSettingActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        this.startActivity(intent);
    }

    /**
     * Nothing happens before the dialpad fragment and its view exist. With isOn true, the FAB is
     * aligned and the slide-out starts, and its end listener hides the dialpad and restores the
     * content. With false, the dialpad is hidden at once and content visibility is left unchanged.
     */
    public void toggleDialpad(boolean isOn, boolean animate) {
        if(dialpadFragment == null || dialpadFragment.getView() == null) {
            return;
        }

        dialpadFragment.setAnimate(isOn);
        fabController.align(getDialpadMode(), isOn);
        if (isOn) {
            dialpadFragment.getView().startAnimation(slideOutAnimation);
        } else {
            hideDialpad();
        }
    }

    private int getDialpadMode() {
        return FabController.MODE_DIALPAD;
    }

    /**
     * Requests a consent info update through the User Messaging Platform, and on success loads and
     * shows the consent form when one is required. Errors from both steps reach empty handlers and
     * are dropped.
     */
    private void initAdConsent() {
        com.google.android.ump.ConsentRequestParameters consentParameters = new com.google.android.ump.ConsentRequestParameters.Builder().build();
        this.consentInformation = com.google.android.ump.UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(
                this,
                consentParameters,
                () -> showConsentFormIfRequired(),
                error -> onConsentInfoUpdateFailed(error)
        );
    }

    private void showConsentFormIfRequired() {
        com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, error -> onConsentFormDismissed(error));
    }

    private static void onConsentInfoUpdateFailed(com.google.android.ump.FormError error) {
    }

    private static void onConsentFormDismissed(com.google.android.ump.FormError error) {
    }

    /**
     * Must run before any header or menu update, because headerView is inflated here. On Lollipop
     * and later the status bar is made transparent and the layout extends under it.
     */
    private void initNavigationBar() {
        this.navigationView = this.findViewById(R.id.navigation_view);
        this.drawerLayout = this.findViewById(R.id.drawer_layout);
        this.headerView = this.navigationView.inflateHeaderView(R.layout.layout_navigation_header);
        this.navigationView.setNavigationItemSelectedListener(this);
        this.navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.navigation_view));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Routes results by request code: 1 is login or email binding, chosen by the "type" extra (1
     * when there is no data), 3 is set phone, 4 is a finished call, and 10045 is cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int type;
        switch(requestCode) {
            case 1:
                if (data != null) {
                    type = data.getIntExtra("type", 1);
                } else {
                    type = 1;
                }

                if (type == 1) {
                    this.onLoginResult();
                } else if (type == 2) {
                    this.onBindEmailResult();
                }
                break;
            case 3:
                this.onSetPhoneResult(data);
                break;
            case 4:
                this.onCallResult(data);
                break;
            case 10045:
                this.onCancelResult();
        }

    }

    /**
     * A null result returns early, and the list is not refreshed. For a call with callTime of at
     * least 60000, the first one shows the invite dialog once (reward status 0 to 1). After that,
     * the five-star dialog shows while the prompt count is 0 or 1, so at most twice. Every other case
     * prefetches a reward ad after 200 ms.
     */
    public void onCallResult(Intent intent) {
        if (intent == null) {
            return;
        }
        int callTime = intent.getIntExtra("callTime", 0);
        callFragment.refresh();
        if (callTime > 0) {
            // The call is recorded only when talk time is above 0.
            this.accountManager.recordCall();
            int promptCount = ReferrerTracker.getInstance().getPromptCount();
            if(ReferrerTracker.getInstance().getRewardStatus() == 0 && callTime >= 60000) {
                ReferrerTracker.getInstance().setRewardStatus(1);
                this.showInviteDialog();
            } else if (promptCount <= 1 && callTime >= 60000) {
                ReferrerTracker.getInstance().setPromptCount(promptCount + 1);
                this.showFiveStarDialog();
            } else {
                handler.sendEmptyMessageDelayed(6, 200L);
            }
        } else {
            // A call with no talk time skips the ad prefetch only once, the first time, when the
            // check state moves from 0 to 1.
            if(ReferrerTracker.getInstance().getCheckState() == 0) {
                ReferrerTracker.getInstance().setCheckState(1);
            } else {
                handler.sendEmptyMessageDelayed(6, 200L);
            }
        }
    }

    /**
     * The arguments are ignored. The call uses the fields stored by startCallWithInfo, and only
     * while a popup is still pending.
     */
    @Override
    public void onCallRequested(String countryName, String number) {
        if (pendingCall != null) {
            pendingCall.dismiss();
            pendingCall = null;
            this.startCall();
        }
    }

    /**
     * Closing the popup drops the pending call without starting it.
     */
    @Override
    public void onCloseClicked() {
        if (pendingCall != null) {
            pendingCall.dismiss();
            pendingCall = null;
        }
    }

    @Override
    public void onDialpadOpened() {
    }

    private void openFeedbackPage() {
        startFeedbackActivity();
    }

    private void openPrivacyPolicy() {
        String privacyURL = getString(R.string.privacy_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL));
        startActivity(intent);
    }

    private void openSettings() {
        startSettingActivity();
    }

    /**
     * An account with no user id only gets a toast. After the first confirmation, credits above
     * 2000 require a second confirmation that shows the balance. For example, 2500 asks again,
     * while 2000 deletes at once. The result comes back as the deleted event, handler code 21 and
     * onAccountDeleted.
     */
    private void confirmDeleteAccount() {
        String userId = this.accountManager.getUserId();
        if (userId != null && userId.length() != 0) {
            (new DialogBuilder(this))
                    .confirm(R.string.delete_account_msg,
                            R.string.delete_account_title,
                            R.string.delete_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int credit = accountManager.getCredits();
                                    if (credit > 2000) {
                                        String message = String.format(getString(R.string.delete_have_credit), credit);
                                        (new DialogBuilder(MainActivity.this))
                                                .confirmWithText(message,
                                                        "",
                                                        getString(R.string.btn_confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface confirmDialog,
                                                                                int confirmWhich) {
                                                                accountManager.deleteAccount();
                                                            }
                                                        },
                                                        getString(R.string.btn_cancel),
                                                        null);
                                    } else {
                                        accountManager.deleteAccount();
                                    }

                                }
                            },
                            R.string.btn_cancel,
                            null);
        } else {
            Toast.makeText(this, R.string.delete_account_empty, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The action bar, content frame and bottom bar are shown or hidden together. Opening the
     * dialpad hides them, and the end of the closing slide shows them again. The action bar exists
     * because onCreate installs the toolbar.
     */
    private void setContentVisible(boolean isVisible){
        ActionBar actionBar = this.getSupportActionBar();
        if(isVisible){
            actionBar.show();
            frameContent.setVisibility(View.VISIBLE);
            bottomNavigationBar.setVisibility(View.VISIBLE);
        }else {
            actionBar.hide();
            frameContent.setVisibility(View.GONE);
            bottomNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both phone items open the set-phone screen. Returning false tells NavigationView not to mark
     * the item as selected. The drawer stays open here, except on the logout path, which closes
     * it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.navigation_bind_phone && itemId != R.id.navigation_my_phone) {
            if (itemId == R.id.navigation_logout) {
                this.showLogoutDialog();
            } else if (itemId == R.id.navigation_set_invitation_code) {
                this.showSetInviterDialog();
            } else if (itemId == R.id.navigation_feedback) {
                this.openFeedbackPage();
            } else if (itemId == R.id.navigation_setting) {
                this.openSettings();
            } else if (itemId == R.id.navigation_delete) {
                this.confirmDeleteAccount();
            } else if (itemId == R.id.navigation_privacy) {
                this.openPrivacyPolicy();
            }
        } else {
            this.startSetPhoneActivity();
        }

        return false;
    }

    private void showLogoutDialog() {
        Builder mBuilder = new Builder(this);
        mBuilder.setMessage(this.getString(R.string.logout_notice));
        mBuilder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        mBuilder.setNegativeButton(this.getString(R.string.no), null);
        mBuilder.create().show();
    }

    /**
     * The FAB hides the content and slides the dialpad in. The header login link opens
     * LoginActivity for request code 1 with type 2.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.floating_action_button) {
            setContentVisible(false);
            showDialpad(true);
        }else if(viewId == R.id.login) {
            this.startLoginActivity(1, 2);
        }else if(viewId == R.id.feedback_container) {
            this.startFeedbackActivity();
        }else if(viewId == R.id.install_container) {
            this.startInstallRecommend();
        }
    }

    /**
     * Opens LoginActivity in type 3 mode, and its result returns under request code 3 to
     * onSetPhoneResult.
     */
    protected void startSetPhoneActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        intent.setClass(this, LoginActivity.class);
        this.startActivityForResult(intent, 3);
    }

    /**
     * The type extra tells LoginActivity which flow to run, and onActivityResult reads a type back
     * from the result data.
     */
    protected void startLoginActivity(int requestCode, int type) {
        Intent intent = new Intent();

        intent.putExtra("type", type);
        intent.setClass(this, LoginActivity.class);
        this.startActivityForResult(intent, requestCode);
    }

    protected void startInstallRecommend() {
        Intent intent = new Intent();
        intent.setClass(this, InstallRecommandActivity.class);
        this.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // The saved fragment state is cleared before super.onCreate reads it. No fragments are
            // restored, and the fragment fields, which start out null, are filled again by
            // initFragments.
            savedInstanceState.putParcelable("android:fragments", null);
        }

        // The current activity is registered before super.onCreate, and onDestroy clears it again.
        CallIndiaApplication.setCurrentActivity(this);
        super.onCreate(savedInstanceState);

        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_main);
        // inviteTag comes from resources and is the key every InviteCache check and clear in this
        // activity uses.
        inviteTag =  getString(R.string.invite_tag);
        // The handler is created before the activity registers with AccountManager, so
        // onTaskResult always has a handler to post to.
        this.handler = new MainHandler();
        updateChecker = new UpdateChecker(this);
        updateChecker.setListener(this);

        // The first launch time is written once. Only the launch that writes it sees newUser as
        // true.
        if (ReferrerTracker.getInstance().getFirstLaunchTime() == 0L) {
            newUser = true;
            ReferrerTracker.getInstance().setFirstLaunchTime(System.currentTimeMillis());
        }

        initNavigationBar();
        // Initialize toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getString(R.string.toolbar_title));
        this.setSupportActionBar(toolbar);
        // Initialize left toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        this.drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Initialize feedback
        LinearLayout feedbackView = this.findViewById(R.id.feedback_container);
        feedbackView.setOnClickListener(this);

        // Initialize install app entrance
        LinearLayout installAppView = this.findViewById(R.id.install_container);
        installAppView.setOnClickListener(this);

        // App mode 1 shows the install-app entry and hides feedback, and every other mode does the
        // reverse.
        if(CallIndiaApplication.getAppMode() == 1) {
            feedbackView.setVisibility(View.GONE);
        } else {
            installAppView.setVisibility(View.GONE);
        }

        // Initialize fab
        View fabContainer = this.findViewById(R.id.floating_action_button_container);
        ImageButton fabBtn = this.findViewById(R.id.floating_action_button);
        fabBtn.setOnClickListener(this);
        this.fabController = new FabController(this, fabContainer, fabBtn);

        // Initialize content frame
        frameContent = this.findViewById(R.id.frame_content);

        // The slide-in decelerates and ends with nothing, while the slide-out accelerates and ends
        // by hiding the dialpad through hideAnimationListener.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_bottom);
        slideInAnimation.setInterpolator(Interpolators.decelerate);
        slideInAnimation.setAnimationListener(emptyAnimationListener);
        slideOutAnimation.setInterpolator(Interpolators.accelerate);
        slideOutAnimation.setAnimationListener(hideAnimationListener);
        // Listeners are registered before the menu and fragment setup and before the background
        // thread starts, so no account event from that thread is missed.
        this.accountManager = AccountManager.getInstance();
        accountManager.addCallback(this);
        this.callManager = CallService.getInstance();
        this.callManager.addListener(this);
        this.initBottomNavigation();
        this.initNavigationHeader();
        this.initFragments();

        KeyTonePlayer.init(this);

        // StartupActivity is started on top every time this activity is created.
        Intent intent = new Intent(this, StartupActivity.class);
        this.startActivity(intent);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.initAdConsent();
        this.startNotificationService();
        this.startBackgroundInit();
    }

    /**
     * Any exception from startService is caught and dropped, so a refused service start does not
     * stop onCreate.
     */
    protected void startNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);

        try {
            this.startService(intent);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Pending handler messages, including the timed retries for codes 3 and 10, are removed so
     * none runs after destruction. Listeners are unregistered for the same reason.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        accountManager.removeCallback(this);
        callManager.removeListener(this);
        updateChecker.setListener(null);
        CallIndiaApplication.setCurrentActivity(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent means the activity is active again, so fragment commits in hideDialpad are
        // allowed once more.
        stateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.log("For Startup Test:MainActivity onResume");
        super.onResume();
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Back first closes an open drawer, then closes a visible dialpad with the slide, and only
     * otherwise falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }else if (dialpadFragment != null && dialpadFragment.isVisible()){
            toggleDialpad(true,true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reflects only the launch on which this activity first recorded the launch time.
     */
    public boolean isNewUser() {
        return newUser;
    }
}
