package me.freecall.callindia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;


/** Starts the main screen with the microphone granted and the server's account and session loaded. */
public abstract class CallTestCase extends AppTestCase {

    /** The main screen started, with nothing it started left over. */
    protected void launch() throws Exception {
        startMain();
        shadowOf(main).clearNextStartedActivities();
    }

    /** The dialpad's call key hands the number to MainActivity; the activity it started, or null. */
    protected Intent dial(String number) {
        main.onDialNumber(number);
        return shadowOf(main).getNextStartedActivity();
    }

    /** A call screen intent's extras: number, ccode, cname, call_rate, balance, from. */
    protected static String extras(Intent call) {
        return call.getStringExtra("number") + " " + call.getStringExtra("ccode") + " " + call.getStringExtra("cname")
                + " " + call.getIntExtra("call_rate", 0) + " " + call.getIntExtra("balance", 0) + " "
                + call.getIntExtra("from", 0);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
