/*
 * Shows a notice dialog described by JSON that arrives through AccountManager. register adds this
 * object as a callback and asks for a refresh. onTaskResult passes the "notice" string to
 * parseNotice, which parses it with Gson and runs maybeShow. maybeShow checks that the notice is
 * complete, targets this app version and is outside its repeat delay, then posts to a main-looper
 * Handler that calls showDialog. showDialog stores the notice id and time that the repeat check
 * reads, and its positive button may schedule exitApp.
 */
package app.config;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import stats.EventLogger;

import util.AppStorage;
import util.FileStore;
import util.MarketUtils;
import util.Strings;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.cloud.NoticeData;

import account.AccountManager;
import account.PrefsManager;
import account.PurchaseCallback;

public class NoticeManager implements PurchaseCallback {

    /**
     * Set to null at the start of each non-empty parse, so a failed parse clears the previous
     * notice. The click handlers read this field when clicked, not when the dialog was built.
     */
    private NoticeData notice = null;
    private Handler handler = null;

    private static final int MSG_SHOWNOTICE = 1372161;
    private static final int MSG_EXITAPP = 1372162;

    /**
     * Each incomplete notice is dropped silently: a zero id, an empty message, action 1 with no
     * parameter, a version array without exactly two bounds, or no button text at all. Action 2
     * may have an empty parameter.
     */
    private void maybeShow()
    {
        if (notice == null) return;
        if (notice.nid == 0) return;
        if (Strings.isEmpty(notice.msg)) return;
        if (notice.action == 1 && Strings.isEmpty(notice.action_param)) return;
        if (notice.ver == null || notice.ver.length != 2) return;

        // Only shown to app versions in (ver[0], ver[1]]
        int vcode = AppStorage.getVersionCode(CallIndiaApplication.getContext());
        if (vcode <= notice.ver[0]) {
            return;
        }

        if (vcode > notice.ver[1]) {
            return;
        }

        if (Strings.isEmpty(notice.neg_btn)
            && Strings.isEmpty(notice.pos_btn)) {
            return;
        }

        // pop_fre: minutes to wait before showing the same notice again
        if (notice.pop_fre > 0) {
            // showDialog writes both keys. A zero in either means nothing has been recorded, so
            // the wait is skipped; a different notice id also skips it.
            int lastNid = PrefsManager.getInstance().getInt("clcnid", 0);
            long lastTime = PrefsManager.getInstance().getLong("clcpti", 0L);

            if (lastNid != 0 && lastTime != 0) {
                if (lastNid == notice.nid) {
                    long timeNow = System.currentTimeMillis();
                    // Minutes are truncated. With pop_fre 30, a notice shown 30 min 59 s ago is
                    // still held back (30 <= 30), and at 31 minutes it shows.
                    long elapseMins = ((timeNow - lastTime) / 1000L) / 60L;
                    if (elapseMins <= notice.pop_fre) {
                        return;
                    }
                }
            }
        }

        // Posting to the main-looper handler keeps dialog creation on the UI thread, whichever
        // thread parseNotice runs on.
        handler.sendEmptyMessage(MSG_SHOWNOTICE);
    }

    public NoticeManager()
    {
        // The two message codes only need to be distinct from each other within this handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOWNOTICE) {
                    showDialog();
                } else if (msg.what == MSG_EXITAPP) {
                    exitApp();
                }
            }
        };
    }

    /**
     * Returns true only for notice events; callerTag is ignored.
     */
    @Override
    public boolean isSuccessCode(int notifType, int callerTag)
    {
        return notifType == AccountManager.EVENT_NOTICE;
    }

    @Override
    public void onTaskResult(int notifType, int status, Bundle data)
    {
        // Bundle.getString gives null for a missing key, and parseNotice rejects null.
        String jstr = data.getString("notice");
        parseNotice(jstr);
    }

    public void exitApp()
    {
        System.exit(0);
    }

    public void register()
    {
        AccountManager.getInstance()
                .addCallback(this);

        AccountManager.getInstance()
                .requestRefresh();
    }

    public boolean parseNotice(String jstr)
    {
        if (jstr == null || jstr.length() <= 0)
            return false;

        Gson gson = new Gson();
        notice = null;

        try {
            notice = gson.fromJson(jstr, NoticeData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notice == null) {
            return false;
        }

        maybeShow();
        return true;
    }

    public void showDialog()
    {
        if (notice == null) return;

        // Saved before the dialog appears, so the repeat delay counts from display, not from a
        // button click.
        PrefsManager.getInstance()
                .putInt("clcnid", notice.nid)
                .putLong("clcpti", System.currentTimeMillis())
                .apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(CallIndiaApplication.getActivity());
        if (notice.title.length() > 0) {
            builder.setTitle(notice.title);
        }

        if (notice.msg.length() > 0) {
            builder.setMessage(notice.msg);
        }

        if (notice.neg_btn.length() > 0) {
            builder.setNegativeButton(notice.neg_btn, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new EventLogger()
                            .setNoticeId(notice.nid)
                            .negativeClicked()
                            .send();
                }
            });
        }

        if (notice.pos_btn.length() > 0) {
            builder.setPositiveButton(notice.pos_btn, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // action 1: open a link, action 2: open a market page
                    switch (notice.action) {
                    case 1:
                        if (notice.action_param.length() > 0) {
                            FileStore.openUrl(CallIndiaApplication.getActivity(), notice.action_param);
                        }
                        break;
                    case 2:
                        String pkgName = notice.action_param;
                        // An empty parameter opens the market page of this app's own package.
                        if (pkgName.length() == 0) {
                            pkgName = CallIndiaApplication.getContext().getPackageName();
                        }
                        MarketUtils.openMarket(CallIndiaApplication.getContext(), pkgName);
                        break;
                    }

                    new EventLogger()
                            .setNoticeId(notice.nid)
                            .positiveClicked()
                            .send();

                    // The exit is posted to the main handler 1500 ms after the logging call and
                    // any link or market launch above have been issued.
                    if (notice.force_exit == 1) {
                        handler.sendEmptyMessageDelayed(MSG_EXITAPP, 1500L);
                    }
                }
            });
        }

        Dialog dialog = builder.create();
        // Back presses and outside taps do not dismiss it. maybeShow requires at least one button
        // text, so a dialog reached through it can be closed.
        dialog.setCancelable(false);

        dialog.show();
    }
}
