/*
 * Tests PersonalizedActivity, where a keyboard background is picked from the gallery or from
 * presets, its brightness is set, and the result is saved. Each test works through the shadow's
 * queue of activities started for result. next() takes the next one and checks its request code,
 * start() builds the target activity from that intent, and answer() hands that activity's result
 * back. The outcome is read from the preview ImageView's background.
 */
package word.flow.keyboard.bubble;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;
import com.imageCropper.CropImageActivity;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import word.flow.keyboard.bubble.activity.*;
import word.flow.keyboard.bubble.keyboardUtils.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalizedTest {
    PersonalizedActivity a;
    ImageView preview;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void open() {
        // open() is also called again in the middle of a test, to rebuild the activity and reload
        // the saved preview.
        a = Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
        idle();
        preview = a.findViewById(R.id.img_keyboard_bgmain_customized);
    }

    IntentForResult next(int code) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    Activity start(IntentForResult r, Class<? extends Activity> c) {
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, r.intent).setup().get();
    }

    void answer(IntentForResult r, Activity b) {
        shadowOf(a).receiveResult(r.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    /**
     * The preview background must be a BitmapDrawable at this point, or the cast fails.
     */
    Bitmap shown() {
        return ((BitmapDrawable) preview.getBackground()).getBitmap();
    }

    @Test
    public void galleryImageIsCroppedTo16by9AndShown() throws Exception {
        File f = new File(a.getCacheDir(), "pick.png");
        Bitmap pick = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        pick.eraseColor(Color.RED);
        // A 1600 by 1600 red PNG in the cache directory serves as the picked gallery image.
        try (OutputStream o = new FileOutputStream(f)) { pick.compress(Bitmap.CompressFormat.PNG, 100, o); }
        a.findViewById(R.id.btn_gallery_customized).performClick();
        // 1002 is the gallery pick request, and the picked file's URI is returned as its data.
        IntentForResult r = next(1002);
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The activity then starts CropImageActivity with request 203; building that activity and
        // forwarding whatever result it sets applies the crop.
        r = next(203);
        answer(r, start(r, CropImageActivity.class));
        Bitmap b = shown();
        // Width times 9 must equal height times 16 within 16. For example, 1600 by 900 gives 14400
        // on both sides, and the delta absorbs rounding.
        assertEquals(b.getWidth() * 9, b.getHeight() * 16, 16);
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
    }

    @Test
    public void presetBackgroundIsShown() {
        a.findViewById(R.id.btn_background_customized).performClick();
        IntentForResult r = next(1003);
        Activity b = start(r, BackgroundsActivity.class);
        GridView g = (GridView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking item 1 makes BackgroundsActivity set its result; answering with it must start
        // nothing further and show backgroundResIds[1].
        g.performItemClick(g.getChildAt(1), 1, 1);
        answer(r, b);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(BackgroundData.backgroundResIds[1], shadowOf(preview.getBackground()).getCreatedFromResId());
    }

    @Test
    public void defaultBrightnessResetsTo10() {
        SeekBar bar = a.findViewById(R.id.seekbar_brightness_customized);
        bar.setProgress(100);
        a.findViewById(R.id.btn_defaultbrightness_customized).performClick();
        // The default button must move the bar back to 10 and apply the filter that
        // brightnessFilter(10) builds.
        assertEquals(10, bar.getProgress());
        assertEquals(PersonalizedActivity.brightnessFilter(10), preview.getBackground().getColorFilter());
    }

    @Test
    public void saveAsksThenStoresTheShownPreviewAndReloadsIt() throws Exception {
        KeyboardPrefs.put("prf_theme_enabled", true, a);
        ((SeekBar) a.findViewById(R.id.seekbar_brightness_customized)).setProgress(255);
        a.findViewById(R.id.btn_saveapply_customized).performClick();
        // Declining must neither show the progress dialog nor finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_saveapply_customized).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Saving finishes the activity when done, and by then the progress dialog must be closed.
        TestSupport.await(a::isFinishing);
        assertFalse(progress.isShowing());
        assertTrue(KeyboardPrefs.getBoolean("prf_id_gallery_bg_keyboard_enabled", a));
        // Saving turns the gallery background on, turns the theme flag off, and stores a non-empty
        // URI.
        assertFalse(KeyboardPrefs.getBoolean("prf_theme_enabled", a));
        assertNotEquals("", KeyboardPrefs.get("prf_gallery_bg_keyboard_uri", a));
        // The preview size is read before open() replaces the activity; the reloaded bitmap must
        // match it.
        int w = preview.getWidth(), h = preview.getHeight();
        open();
        Bitmap b = shown();
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        assertEquals(Color.WHITE, b.getPixel(w / 2, h / 2));
    }
}
