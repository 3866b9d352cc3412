/*
 * Static helpers over the app's default SharedPreferences. The typed put overloads write through
 * apply, and the typed getters fall back to fixed defaults when a key is missing.
 */
package word.flow.keyboard.bubble.keyboardUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The keyboard's settings, kept in the app's default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class KeyboardPrefs {

    /**
     * Looked up anew on each call; any Context of the app reaches the same default preferences.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(String key, boolean value, Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    // The stored String, or "" when there is none.
    public static String get(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(String key, Context context) {
        // A missing flag reads as false, so every feature flag starts off.
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(String key, Context context) {
        // A missing value reads as 0, which selects the first entry when used as a theme position.
        return prefs(context).getInt(key, 0);
    }
}
