package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a package's page in the app market, or on the web when no market app is installed.
 */
public class MarketUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Prefers the Play Store app, then any market app, then the web page.
     */
    public static boolean openMarket(Context context, String pkg) {
        Intent intent = marketIntent(context, pkg);
        intent.setPackage(PLAY_STORE_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) != null && start(context, intent)) {
            return true;
        }
        return openMarketPage(context, pkg);
    }

    /**
     * Any app handling market:// links, else the web page.
     */
    public static boolean openMarketPage(Context context, String pkg) {
        Intent intent = marketIntent(context, pkg);
        if (intent.resolveActivity(context.getPackageManager()) != null && start(context, intent)) {
            return true;
        }
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        addTaskFlag(context, web);
        return start(context, web);
    }

    private static Intent marketIntent(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        addTaskFlag(context, intent);
        return intent;
    }

    private static void addTaskFlag(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
