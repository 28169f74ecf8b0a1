package me.freecall.callindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import call.CallService;
import me.freecall.callindia.ui.MainActivity;
import me.freecall.callindia.ui.StartupActivity;
import me.freecall.indiacall.R;

public class StartTest extends AppTestCase {

    /** A first launch makes an account on the server and shows its id in the drawer header. */
    @Test
    public void firstLaunchCreatesAccountAndShowsMainScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NavigationView nav = main.findViewById(R.id.navigation_view);
        final TextView uid = nav.getHeaderView(0).findViewById(R.id.uid);
        waitFor(() -> server.accounts.size() == 1
                && uid.getText().toString().endsWith(server.accounts.keySet().iterator().next()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation_bar).getVisibility());
        // a new user starts on the Score tab; the Phone tab's list is there, empty
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollNumberCotainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_empty_container).getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.navigation_rate).isVisible());

        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), splash.getComponent().getClassName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, splash).setup().get();
        waitFor(startup::isFinishing);
    }

    /** A recreated main screen builds its fragments once, and only it hears the call service. */
    @Test
    public void recreatedMainScreenHasItsFragmentsOnce() throws Exception {
        startMain();
        MainActivity old = main;
        main = controller.recreate().get();
        List<Fragment> fragments = main.getFragmentManager().getFragments();
        assertEquals(fragments.size(), fragments.stream().map(Object::getClass).distinct().count());
        assertFalse(((List<?>) field(CallService.getInstance(), "listeners")).contains(old));
    }
}
