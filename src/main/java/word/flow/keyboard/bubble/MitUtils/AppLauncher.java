/*
 * Builds store links for a package or for the publisher and opens them with ACTION_VIEW. It tries
 * the market scheme first and switches to the web store path only when that throws
 * ActivityNotFoundException.
 */
package word.flow.keyboard.bubble.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import word.flow.keyboard.bubble.R;

/**
 * Opens store pages: the store app when one resolves, else the store's web page.
 */
public class AppLauncher {

    public static void openAppPage(Activity activity, String packageName) {
        open(activity, "details?id=" + packageName, "apps/details?id=" + packageName);
    }

    public static void rateApp(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    public static void showMoreApps(Activity activity) {
        // Encoded because the name can contain spaces, which Uri.encode turns into %20.
        String publisher = Uri.encode(activity.getString(R.string.publisher_name));
        open(activity, "search?q=pub:" + publisher, "apps/developer?id=" + publisher);
    }

    private static void open(Activity activity, String marketPath, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/" + webPath)));
        }
    }
}
