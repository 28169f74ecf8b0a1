/*
 * Sets the server's newest version and checks the update prompt: at start through startMain, and
 * through UpdateChecker called directly. Code 13 is offered with a button to the market page; 12
 * and 11 are the same and older codes, and they leave the latest dialog unchanged.
 */
package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import update.UpdateChecker;

public class UpdateTest extends MainTestCase {

    /** A newer version on the server is told at start, with a way to the market page. */
    @Test
    public void newerVersionOffersMarketPage() throws Exception {
        // 13 is above the app's version code, so the prompt should appear.
        server.newestVersionCode = 13;
        server.newestVersionName = "1.3";
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.3 is available on the market. Update now for the latest features and fixes.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so idle the main looper before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // The started link must end with this app's market details path.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("details?id=me.freecall.indiacall"));
    }

    /** The same or an older version shows nothing. */
    @Test
    public void sameOrOlderVersionShowsNothing() throws Exception {
        startMain();
        // Taken after start so that each check below must leave the latest dialog as it was.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int code : new int[] { 12, 11 }) {
            server.newestVersionCode = code;
            // A fresh checker for each code; idling afterwards runs any posted result before the
            // comparison.
            new UpdateChecker(main).check();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        // Nothing was shown at start either, since the server's default version is not newer.
        assertNull(before);
    }
}
