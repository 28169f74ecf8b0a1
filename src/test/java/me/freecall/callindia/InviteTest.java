package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import me.freecall.callindia.ui.InviteActivity;
import me.freecall.indiacall.R;

public class InviteTest extends AppTestCase {

    /** J14: cached totals, then the server's (event 11); an installed channel shares the invite, a missing one toasts. */
    @Test
    public void showsTotalsAndSharesThroughChannels() throws Exception {
        AccountManager.getInstance().initSession();
        String uid = AccountManager.getInstance().getUserId();
        server.accounts.get(uid).inviteCount = 1;
        AccountManager.getInstance().initSession(); // the cached account counts 1
        server.accounts.get(uid).inviteCount = 3;
        server.accounts.get(uid).inviteCredit = 1500;
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(CallIndiaApplication.getContext().getPackageManager()).installPackage(whatsapp);

        InviteActivity activity;
        synchronized (server) { // the server answers after the cached totals are seen
            activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
            assertEquals("Friends invited: 1", ((TextView) activity.findViewById(R.id.invite_count)).getText().toString());
        }
        TextView count = activity.findViewById(R.id.invite_count);
        TextView credit = activity.findViewById(R.id.invite_credit);
        waitFor(() -> count.getText().toString().equals("Friends invited: 3"));
        assertEquals("Credits earned: 1500", credit.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.invite_desc)).getText().toString().contains("5000"));

        ListView list = activity.findViewById(R.id.invite_list);
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My user ID: " + uid));

        shadowOf(list).performItemClick(2);
        assertEquals("You don't install Telegram", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
