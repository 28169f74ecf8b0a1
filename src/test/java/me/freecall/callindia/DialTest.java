/*
 * Follows the dial path from main. The FAB opens the dialpad fragment over the main content, and
 * its keys play tones and fill the digits. The call key goes through MainActivity's checks on
 * microphone permission, number prefix, call rate and credit before starting CalloutActivity.
 * Tests read what main started from its shadow. chosenCountryIsCalled follows a country pick
 * through CountrySelectActivity back to the dialpad and into the next call's extras.
 */
package me.freecall.callindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dialer.dialpad.DialpadFragment;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import account.AccountManager;
import account.CountryRepository;
import account.PrefsManager;
import me.freecall.callindia.ui.CalloutActivity;
import me.freecall.callindia.ui.CountrySelectActivity;
import me.freecall.callindia.ui.SideAlphabetBar;
import me.freecall.indiacall.R;

public class DialTest extends CallTestCase {

    View openDialpad() {
        main.findViewById(R.id.floating_action_button).performClick();
        // Lets the fragment transaction run before its view is looked up by its tag.
        idle(500);
        return ((DialpadFragment) main.getFragmentManager().findFragmentByTag("dialpad")).getView();
    }

    /** Types the digits, presses the call key and returns the activity then started. */
    Intent call(View pad, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character must have a key named dialpad_key_<char>, or getIdentifier finds no
            // view.
            pad.findViewById(main.getResources().getIdentifier("dialpad_key_" + c, "id", main.getPackageName()))
                    .performClick();
        }
        assertEquals(digits, text(pad, R.id.dialpad_digits));
        pad.findViewById(R.id.dialpad_call).performClick();
        idle(500);
        // Null when nothing was started, as with a refused call.
        return shadowOf(main).getNextStartedActivity();
    }

    /** FAB → dialpad; digits with tones; call key → microphone permission → call screen; back restores content. */
    @Test
    public void dialpadStartsCallScreen() throws Exception {
        launch();
        View content = main.findViewById(R.id.frame_content);
        openDialpad();
        assertEquals(View.GONE, content.getVisibility());
        main.onBackPressed();
        idle(500);
        assertEquals(View.VISIBLE, content.getVisibility());

        View pad = openDialpad();
        // A baseline, since the tones already played before this point don't count.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // With the microphone denied, the call key first asks for the permission instead of
        // calling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", call(pad, "9876543210").getAction());
        // One tone per digit: ten digits, ten tones.
        assertEquals(tones + 10, ShadowToneGenerator.getPlayedTones().size());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Result 0 is PERMISSION_GRANTED, after which main goes on to start the call.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { 0 });
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CalloutActivity.class.getName(), call.getComponent().getClassName());
        // Defaults after launch: country 91 India, rate 30, balance 500, from 1.
        assertEquals("9876543210 91 India 30 500 1", extras(call));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(pad.isShown());
    }

    /** Numbers of 11+ characters lose 91, +91 or 0091 in app modes 1 and 5 only. */
    @Test
    public void countryPrefixStrippedInModesOneAndFive() throws Exception {
        launch();
        String[][] cases = { { "1", "91987654321", "987654321" }, { "1", "+919876543210", "9876543210" },
                { "1", "00919876543210", "9876543210" }, { "5", "+919876543210", "9876543210" },
                { "1", "9198765432", "9198765432" }, { "2", "919876543210", "919876543210" } };
        try {
            for (String[] c : cases) {
                // Shown by the rows: the 11-character 91987654321 loses 91, the 10-character
                // 9198765432 stays whole, and mode 2 strips nothing.
                flag("appMode", Integer.parseInt(c[0]));
                assertEquals(c[1], c[2], dial(c[1]).getStringExtra("number"));
            }
        } finally {
            // Puts mode 1 back even when an assertion fails partway.
            flag("appMode", 1);
        }
    }

    /** Rate 0 gives the error toast; credit below the rate the get-points dialog, whose button selects Score. */
    @Test
    public void rateZeroAndTooFewCredits() throws Exception {
        // Set before launch so the first account load carries rate 0.
        server.rates.put("91", 0);
        launch();
        assertNull(dial("9876543210"));
        assertEquals(main.getString(R.string.error_call_rate_equal_0), ShadowToast.getTextOfLatestToast());

        // Rate 600 exceeds the 500 credits; after the sync, the test waits until the app has read
        // the new rate.
        server.rates.put("91", 600);
        AccountManager.getInstance().syncAccount();
        waitFor(() -> AccountManager.getInstance().getCallRate() == 600);
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // Tab 0 hides the Score view, so the dialog's button can be seen to switch to tab 1.
        bar.selectTab(0);
        idle(100);
        View score = main.findViewById(R.id.scrollNumberCotainer);
        assertFalse(score.isShown());
        assertNull(dial("9876543210"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, bar.getCurrentSelectedPosition());
        assertTrue(score.isShown());
    }

    /** The dialpad's country control opens the list; a letter scrolls to its group; the choice is the next call's. */
    @Test
    public void chosenCountryIsCalled() throws Exception {
        launch();
        View pad = openDialpad();
        pad.findViewById(R.id.dialpad_country).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Main is paused while the picker runs and resumed after, so the dialpad shows the choice
        // on its return.
        controller.pause();
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        SideAlphabetBar bar = select.findViewById(R.id.side_alphabet_bar);
        // Draws the bar once onto a bitmap of its own size, as the screen would, before it is
        // touched.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        List<CountryRepository.CountryEntry> groups = CountryRepository.getInstance().getGroups();
        // The search starts at group 1; since n below is size − 1, group j is the bar's letter j −
        // 1.
        int j = 1;
        while (!groups.get(j).getLetter().equals("J")) {
            j++;
        }
        int n = groups.size() - 1;
        int h = (bar.getHeight() - 40) / n;
        // Letters share height − 40 evenly and sit centred; with height 1040 and n 25, h is 40 and
        // the offset 20, so j 10 gives y = 20 + 360 + 20 = 400.
        float y = (bar.getHeight() - h * n) / 2 + (j - 1) * h + h / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        idle(100);
        RecyclerView list = select.findViewById(R.id.country_list);
        // The tap scrolls the list so that the J header is the first row and Japan the next.
        assertEquals("J", text(list.getChildAt(0), R.id.country_group_letter));
        assertEquals("Japan", text(list.getChildAt(1), R.id.country_entry_name));
        list.getChildAt(1).performClick();
        assertTrue(select.isFinishing());

        controller.resume();
        assertEquals("Japan (+81)", text(pad, R.id.dialpad_country_text));
        // The call now carries code 81 and the name Japan.
        assertTrue(extras(call(pad, "312345678")).startsWith("312345678 81 Japan"));
        // the call country is kept by its code, so no two countries share one
        for (CountryRepository.CountryEntry group : groups) {
            for (CountryRepository.CountryInfo country : group.getCountries()) {
                // Each code maps back to its own country, so a code alone identifies the call
                // country.
                assertEquals(country.name, CountryRepository.getInstance().getCountryByCode(country.code).name);
            }
        }

        // opened to set the phone, the choice is the phone country and the call country stays
        select = Robolectric.buildActivity(CountrySelectActivity.class, pick.putExtra("set_phone", true)).setup().get();
        ((RecyclerView) select.findViewById(R.id.country_list)).getChildAt(2).performClick();
        // The third row's code becomes the phone country, while the call country chosen earlier is
        // kept.
        assertEquals("966", PrefsManager.getInstance().getString("phone_ccode", ""));
        assertEquals("81", PrefsManager.getInstance().getCallCountryCode());
    }
}
