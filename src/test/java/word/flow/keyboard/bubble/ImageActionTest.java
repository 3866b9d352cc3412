/*
 * Checks the three modes of ImageAction.applyImage on a 40 by 30 red bitmap: "1" saves a PNG in
 * the folder named to the constructor, "2" shares it through a chooser with the given text, and
 * "3" sets it as wallpaper. Each mode shows a ProgressDialog while it works, and run() waits for
 * that dialog to close.
 */
package word.flow.keyboard.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import com.mivefen.ImageAction;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageActionTest.Wallpaper.class)
public class ImageActionTest {
    // Robolectric 4.18.1's own wallpaper shadow needs API 36 classes, so it can't load on SDK 35
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Holds the last bitmap passed to setBitmap, so a test can check exactly which object
         * reached the wallpaper manager.
         */
        static Bitmap set;

        @Implementation
        protected void setBitmap(Bitmap b) {
            set = b;
        }
    }

    Activity a;
    Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    ImageAction action;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        bmp.eraseColor(Color.RED);
        action = new ImageAction(a, "Pics", "look");
    }

    void run(String mode) throws Exception {
        action.applyImage(bmp, mode);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        // await idles the main looper until the dialog closes, and fails after ten seconds.
        TestSupport.await(() -> !d.isShowing());
    }

    void sameImage(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // A width of 40 and a red pixel show that the file holds the same image, neither scaled
        // nor blank.
        assertEquals(40, b.getWidth());
        assertEquals(Color.RED, b.getPixel(3, 3));
    }

    @Test
    public void savesPngIntoTheFolder() throws Exception {
        run("1");
        File[] files = new File(Environment.getExternalStorageDirectory(), "Pics").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        sameImage(files[0].getPath());
    }

    @Test
    public void sharesThroughAChooserAndNullStartsNothing() throws Exception {
        // A null bitmap must return without showing a dialog or starting anything.
        action.applyImage(null, "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        run("2");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream URI is a file path that must decode to the original image.
        sameImage(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void setsWallpaperAndSaysSo() throws Exception {
        run("3");
        assertSame(bmp, Wallpaper.set);
        assertEquals(a.getString(com.app.R.string.msg_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }
}
