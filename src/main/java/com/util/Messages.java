package com.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a string resource to the user as a short toast.
 */
public class Messages {

    /**
     * Needs a context whose resources hold messageId; the text shows for LENGTH_SHORT.
     */
    public static void show(Activity activity, int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
