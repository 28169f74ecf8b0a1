/*
 * Launches the main screen and the splash it starts, then waits for the splash to finish and for
 * the drawer header's id to end in digits. It prints that id with the balance menu title and saves
 * two PNG screenshots, one before and one after opening the drawer. Native graphics mode lets
 * drawing into a Bitmap produce real pixels.
 */
package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import me.freecall.callindia.ui.MainActivity;
import me.freecall.callindia.ui.StartupActivity;
import me.freecall.indiacall.R;

/**
 * The start command (see README): runs the app on the stand-ins, lets the splash finish, prints
 * what the drawer shows and writes target/main.png and target/drawer.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash is built from the intent the main screen started, so it receives the same
        // extras as a real launch.
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(splash::isFinishing);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        TextView uid = nav.getHeaderView(0).findViewById(R.id.uid);
        // The id appears only after the account is made, so wait until the header text ends in
        // digits.
        waitFor(() -> uid.getText().toString().matches(".*\\d+"));
        System.out.println(uid.getText() + " | " + nav.getMenu().findItem(R.id.navigation_balance).getTitle());
        shot(main, "target/main.png");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitFor(() -> true);
        shot(main, "target/drawer.png");
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of the same size and writes it as a
     * PNG at quality 100. The view must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    static void shot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
