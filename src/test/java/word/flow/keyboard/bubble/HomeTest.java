/*
 * Drives the home screen, the keyboard-switch screen and the theme grids in Robolectric, checking
 * what each tap stores in KeyboardPrefs and which activity it starts. Each test builds a fresh
 * HomeActivity, either directly or through AdsTest.home(). It then reads results from the shadow's
 * queue of started intents and from the latest shown dialog. The "prf_switch_keyboard" flag in
 * KeyboardPrefs decides whether home forwards to SwitchKeyboardActivity, so a test that must stay
 * on home sets it to true before building the activity.
 */
package word.flow.keyboard.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import word.flow.keyboard.bubble.activity.HomeActivity;
import word.flow.keyboard.bubble.activity.PersonalizedActivity;
import word.flow.keyboard.bubble.activity.SwitchKeyboardActivity;
import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application context, used as the KeyboardPrefs store, as the target of
     * granted permissions and as the sender of broadcasts; the runner gives each test a fresh one.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsThreeTabsAsksPermissionsAndOpensSwitchKeyboardUntilChosen() {
        // First launch has no switch flag and no granted permissions, so setup() must trigger both
        // the permission request and the forward to SwitchKeyboardActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab strip's first child holds one view per tab, and the third one (index 2) is the
        // Personalized tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_home)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Personalized", ((TextView) tabs.getChildAt(2)).getText().toString());
        // All four permissions must be asked in one request and in this order, because
        // assertArrayEquals compares the arrays position by position.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(SwitchKeyboardActivity.class.getName(), startedActivities(home));

        // Marking the keyboard as chosen and granting all four permissions before a second launch
        // must suppress both the request and the forward.
        KeyboardPrefs.put("prf_switch_keyboard", true, app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals("", startedActivities(home));
    }

    /**
     * Drains the shadow's queue of started activities and joins their class names; an intent
     * without a component adds nothing. Because the queue is emptied, a second call only sees
     * activities started after the first.
     */
    static String startedActivities(android.app.Activity activity) {
        String names = "";
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) names += i.getComponent().getClassName();
        }
        return names;
    }

    @Test
    public void deniedPermissionShowsSnackbarWhoseSettingOpensAppDetails() {
        KeyboardPrefs.put("prf_switch_keyboard", true, app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Request code 100 with a single denied CAMERA result is passed in directly, so no system
        // permission dialog is involved.
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The snackbar is expected as the second child of the content frame, after the activity's
        // own layout.
        View bar = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(1);
        TextView text = bar.findViewById(R.id.snackbar_text);
        assertEquals(home.getString(R.string.runtime_permission_msg), text.getText().toString());
        // The action button is the second child of the snackbar's layout, after its text.
        Button action = (Button) ((ViewGroup) bar).getChildAt(1);
        assertEquals("SETTING", action.getText().toString());
        action.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data must be a package: URI naming the app's own package, so that the settings
        // screen opens this app's details page.
        assertEquals("package:word.flow.keyboard.bubble", intent.getDataString());
    }

    @Test
    public void switchKeyboardGoesHomeOnceThisKeyboardIsDefault() {
        SwitchKeyboardActivity activity = Robolectric.buildActivity(SwitchKeyboardActivity.class).setup().get();
        // the tap shows the picker and starts listening for the change
        activity.findViewById(R.id.txt_gonow_switchkeyboard).performClick();

        // A different default input method must leave the screen open; the broadcast only reaches
        // the receiver once the main looper is idled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.other/.Ime");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A component string in the app's own package naming LatinIME; once it is the default, the
        // activity must store the flag, start home and finish.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "word.flow.keyboard.bubble/.keyboardUtils.LatinIME");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeyboardPrefs.getBoolean("prf_switch_keyboard", app));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns a tab's theme grid from the page view that AdsTest.tab gives for that position:
     * position 0 uses the main theme grid, and any other position uses the local one.
     */
    GridView themes(HomeActivity home, int position) {
        return AdsTest.tab(home, position).findViewById(position == 0 ? R.id.recycleview_theme : R.id.recycleview_local);
    }

    /**
     * Taps the item at index, expects a showing confirmation AlertDialog, presses the given
     * button, then idles so that work posted by the listener runs.
     */
    void choose(GridView grid, int index, int button) {
        grid.getChildAt(index).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAThemeStoresItAfterConfirmingAndShowsTheFadingDialog() {
        HomeActivity home = AdsTest.home();
        GridView main = themes(home, 0);
        // The main grid has one child per entry of BackgroundData.themeImages, so tapping index 3
        // needs at least four entries.
        assertEquals(BackgroundData.themeImages.length, main.getChildCount());
        // Declining must store nothing, so prf_theme_enabled keeps its default of false.
        choose(main, 3, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(KeyboardPrefs.getBoolean("prf_theme_enabled", app));

        choose(main, 3, DialogInterface.BUTTON_POSITIVE);
        assertTrue(KeyboardPrefs.getBoolean("prf_main_theme_selected", app));
        assertEquals(3, KeyboardPrefs.getInt("prf_main_theme_position", app));
        // the "theme set" message fades in and out, then closes itself
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView message = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.theme_set), message.getText().toString());
        // Advancing the looper clock by three seconds lets the fade finish, after which the dialog
        // must have dismissed itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(shown.isShowing());

        GridView local = themes(home, 1);
        assertEquals(BackgroundData.themeResIds.length, local.getChildCount());
        // Choosing a local theme must clear the main selection, so the two selected flags are
        // never both true.
        choose(local, 1, DialogInterface.BUTTON_POSITIVE);
        assertTrue(KeyboardPrefs.getBoolean("prf_theme_enabled", app));
        assertTrue(KeyboardPrefs.getBoolean("prf_local_theme_selected", app));
        assertFalse(KeyboardPrefs.getBoolean("prf_main_theme_selected", app));
        assertEquals(1, KeyboardPrefs.getInt("prf_local_theme_position", app));
    }

    @Test
    public void personalizedTabOpensPersonalizedActivity() {
        HomeActivity home = AdsTest.home();
        // The Personalized page is brought to the front and the looper idled before its button is
        // looked up.
        home.<android.support.v4.view.ViewPager>findViewById(R.id.pager_home).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AdsTest.tab(home, 2).findViewById(R.id.layout_btn_personalized).performClick();
        assertEquals(PersonalizedActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
