/*
 * Launches HomeActivity with a launcher intent against an ads server fed from stubs/ads-data.json
 * on TestSupport's port, then waits until the theme tab's ads grid has an adapter. It prints the
 * tab titles, the number of promoted apps and the next started intent, and saves a screenshot.
 * Next it builds LatinIME's input view, shows it in a plain activity on the Faces page and saves a
 * second screenshot. It makes no assertions, so it fails only on an exception or a timeout.
 */
package word.flow.keyboard.bubble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import adsservice.AdsService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import word.flow.keyboard.bubble.activity.HomeActivity;
import word.flow.keyboard.bubble.keyboardUtils.LatinIME;

/**
 * The README's start command: starts the ads stand-in, launches the app as the launcher would,
 * shows the keyboard's input view, and writes a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdsService ads = TestSupport.startAds("stubs/ads-data.json");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("word.flow.keyboard.bubble");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        final GridView themeAds = (GridView) AdsTest.tab(home, 0).findViewById(R.id.ads_gridview);
        // await idles the main looper until the ads grid has an adapter, and fails after ten
        // seconds.
        TestSupport.await(() -> themeAds.getAdapter() != null);
        AdsTest.settle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_home)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < tabs.getChildCount(); i++) titles += " [" + ((TextView) tabs.getChildAt(i)).getText() + "]";
        System.out.println("Home screen: tabs" + titles + ", " + themeAds.getAdapter().getCount()
                + " promoted apps; next screen asked for: " + shadowOf(home).getNextStartedActivity());
        screenshot(home.getWindow().getDecorView(), "home.png");

        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        View keyboard = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(keyboard);
        TestSupport.await(() -> true);
        ViewPager pager = keyboard.findViewById(R.id.emojiKeyboard);
        // Page 1 is the Faces category.
        pager.setCurrentItem(1);
        AdsTest.settle();
        String pages = "";
        for (int i = 0; i < pager.getAdapter().getCount(); i++) pages += " [" + pager.getAdapter().getPageTitle(i) + "]";
        System.out.println("Keyboard: category tabs" + pages + ", showing page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        screenshot(host.getWindow().getDecorView(), "keyboard.png");
        // Stopping the server frees the port for any later run.
        ads.stop();
    }

    static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream fails.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
