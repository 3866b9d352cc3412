/*
 * Robolectric tests of the ads and store-link flows on the settings screen, the home tabs and the
 * keyboard. Most tests run against a stub ads service that TestSupport starts from a JSON file.
 * Helpers switch off the network, open a home screen without the keyboard-switch detour, and find
 * a tab's view through the tag FragmentPagerAdapter gives its fragments. Asynchronous loads are
 * awaited by polling a condition; only settle waits a fixed second, for checks that nothing
 * appears.
 */
package word.flow.keyboard.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import adsservice.AdsService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import word.flow.keyboard.bubble.activity.HomeActivity;
import word.flow.keyboard.bubble.activity.SettingsActivity;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;
import word.flow.keyboard.bubble.keyboardUtils.LatinIME;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static final String PKG = "word.flow.keyboard.bubble";
    AdsService ads;

    @After
    public void tearDown() {
        // Stops the stub service a test started; tests that cleared the field or never started it
        // skip this.
        if (ads != null) ads.stop();
    }

    /**
     * With no active network, ConnectivityReceiver.isConnected returns false, so ad loads and link
     * checks act as offline.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static HomeActivity home() {
        // Setting the flag keeps HomeActivity from opening SwitchKeyboardActivity on top.
        KeyboardPrefs.put("prf_switch_keyboard", true, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static View tab(HomeActivity home, int position) {
        // This tag follows FragmentPagerAdapter's naming, with the pager id and the position.
        Fragment fragment = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_home + ":" + position);
        return fragment.getView();
    }

    static void settle() throws Exception {
        // Waits about a second by awaiting a condition that only turns true once the clock passes
        // end.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void settingsListsServedAppsAndOpensTheirStorePages() throws Exception {
        ads = TestSupport.startAds("stubs/ads-data.json");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final ListView list = settings.findViewById(R.id.list_adsview_settings);
        // The adapter is set only once the ads reply has been handled, so its presence marks the
        // load as done.
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_adslist_setting).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Tiny Tasks", ((TextView) row.findViewById(R.id.txt_ad_name)).getText().toString());
        // Clicking a served row is expected to open the store page of that row's package through
        // the market scheme.
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.example.tinytasks",
                shadowOf(settings).getNextStartedActivity().getDataString());
        assertEquals("Settings", ((TextView) ((ViewGroup) settings.findViewById(R.id.settings_toolbar))
                .getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsLinksWorkOnlyWhileConnected() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_privacy_policy_settings).performClick();
        assertEquals(settings.getString(R.string.privacy_url),
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btn_moreapps_settings).performClick();
        // Uri.encode has turned the spaces of the publisher name into %20.
        assertEquals("market://search?q=pub:Word%20Flow%20Keyboards",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btn_rateus_settings).performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(settings).getNextStartedActivity().getDataString());

        // with no store app, the store's web page opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        settings.findViewById(R.id.btn_rateus_settings).performClick();
        assertEquals(web.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());

        // While offline, none of the three buttons is expected to start an activity.
        offline();
        settings.findViewById(R.id.btn_privacy_policy_settings).performClick();
        settings.findViewById(R.id.btn_moreapps_settings).performClick();
        settings.findViewById(R.id.btn_rateus_settings).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void homeTabsAndKeyboardShowServedAppsAndCountTheInstallOnce() throws Exception {
        ads = TestSupport.startAds("stubs/ads-data.json");
        HomeActivity home = home();
        final GridView themeAds = tab(home, 0).findViewById(R.id.ads_gridview);
        TestSupport.await(() -> themeAds.getAdapter() != null);
        assertEquals(View.VISIBLE, themeAds.getVisibility());
        assertEquals(3, themeAds.getAdapter().getCount());
        final GridView localAds = tab(home, 1).findViewById(R.id.ads_gridview);
        TestSupport.await(() -> localAds.getAdapter() != null);
        // A null view still fires the grid's click listener for position 0.
        themeAds.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.bubblenotes",
                shadowOf(home).getNextStartedActivity().getDataString());

        // The keyboard's input view carries its own ads_gridview, loaded separately from the tabs.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        final GridView keyboardAds = ime.onCreateInputView().findViewById(R.id.ads_gridview);
        TestSupport.await(() -> keyboardAds.getAdapter() != null);
        assertEquals(3, keyboardAds.getAdapter().getCount());

        // Waits until the stub has counted this package once.
        TestSupport.await(() -> ads.downloadCount(PKG) == 1);
        // A second home screen brings the total to five getad.php requests, yet the count for this
        // package must stay at 1.
        home();
        TestSupport.await(() -> ads.requests("getad.php") == 5);
        assertEquals(1, ads.downloadCount(PKG));
    }

    @Test
    public void personalizedTabShowsTheAppsOfAdtype3() throws Exception {
        ads = TestSupport.startAds("stubs/ads-data.json");
        HomeActivity home = home();
        // The personalized tab sits beyond the pager's default offscreen limit, so its fragment
        // exists only after the pager moves to page 2.
        home.<android.support.v4.view.ViewPager>findViewById(R.id.pager_home).setCurrentItem(2);
        TestSupport.await(() -> tab(home, 2) != null);
        final GridView grid = tab(home, 2).findViewById(R.id.ads_gridview);
        TestSupport.await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void noAppsOrNoServiceLeavesTheGridsAndListHidden() throws Exception {
        File empty = File.createTempFile("ads", ".json");
        // The stub serves this file with an empty app list, so the grid is expected to stay GONE.
        Files.writeString(empty.toPath(), "{\"apps\":[]}");
        ads = TestSupport.startAds(empty.getPath());
        HomeActivity home = home();
        // One home screen makes two requests, one for each of the first two tabs the pager
        // creates.
        TestSupport.await(() -> ads.requests("getad.php") == 2);
        settle();
        assertEquals(View.GONE, tab(home, 0).findViewById(R.id.ads_gridview).getVisibility());
        ads.stop();
        // Cleared so that tearDown does not stop the service a second time.
        ads = null;

        // With no service running, the settings load gets no reply, and its list layout is
        // expected to stay GONE.
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_adslist_setting).getVisibility());
    }
}
