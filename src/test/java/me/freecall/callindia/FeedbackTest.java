package me.freecall.callindia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import account.PrefsManager;
import me.freecall.callindia.ui.FeedbackActivity;
import me.freecall.callindia.ui.FeedbackFinishActivity;
import me.freecall.indiacall.R;

public class FeedbackTest extends AppTestCase {

    private FeedbackActivity submit(String content, String email) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        activity.findViewById(R.id.feedback_submit).performClick();
        return activity;
    }

    /** J15: texts and the newest 200 KB of logs reach the server (event 12); the finish screen opens, the form closes. */
    @Test
    public void sendsFeedbackWithLogs() throws Exception {
        AccountManager.getInstance().initSession();
        byte[] log = new byte[300 * 1024];
        Arrays.fill(log, 0, 100 * 1024, (byte) 'a');
        Arrays.fill(log, 100 * 1024, log.length, (byte) 'b');
        FileOutputStream out = new FileOutputStream(new File(CallIndiaApplication.getContext().getFilesDir(), "app.log"));
        out.write(log);
        out.close();

        FeedbackActivity activity = submit("No sound", "me@example.com");
        waitFor(activity::isFinishing);
        JSONObject sent = server.feedbacks.get(0);
        assertEquals("No sound", sent.getString("content"));
        assertEquals("me@example.com", sent.getString("email"));
        assertArrayEquals(Arrays.copyOfRange(log, 100 * 1024, log.length),
                Base64.decode(sent.getString("logs"), Base64.DEFAULT));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackFinishActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J15 errors: empty content or a bad email toast and focus their field; a failed send toasts. */
    @Test
    public void rejectsBadInputAndReportsFailedSend() throws Exception {
        FeedbackActivity activity = submit("", "me@example.com");
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.feedback_content).isFocused());

        activity = submit("No sound", "me@example");
        assertEquals(activity.getString(R.string.feedback_email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.feedback_email).isFocused());

        PrefsManager.getInstance().putString("server_url", "http://localhost:1/").commit();
        FeedbackActivity failed = submit("No sound", "me@example.com");
        waitFor(() -> failed.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!failed.isFinishing() && server.feedbacks.isEmpty());
    }
}
