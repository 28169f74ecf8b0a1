package b6;

import account.PrefsManager;

/**
 * The check-in day and status the server last reported, as the account keeps them.
 */
public class CheckinInfo {

    public static int getCheckinDay() {
        return PrefsManager.getInstance().getCheckinDay();
    }

    public static int getCheckinStatus() {
        return PrefsManager.getInstance().getCheckinStatus();
    }
}
