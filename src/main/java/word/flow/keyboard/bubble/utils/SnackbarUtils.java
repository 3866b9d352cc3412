/*
 * Shows a message as a short Snackbar attached to the activity's root content view.
 */
package word.flow.keyboard.bubble.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;

public class SnackbarUtils {

    public static void showShortSnackbar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
