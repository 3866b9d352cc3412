package word.flow.keyboard.bubble.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reading, drawing and saving the keyboard's background images.
 */
public class BitmapUtils {

    public static Drawable toBackground(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // Reads a stored image through the content resolver; null when it can't be read.
    public static Bitmap loadBitmap(Context context, Uri uri) {
        // try-with-resources closes the stream. Any failure, such as a missing URI, is logged and
        // gives null; decodeStream also gives null for undecodable data.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBitmap(Uri uri) {
        // Reads uri.getPath() as a file path, so this suits only file URIs.
        return BitmapFactory.decodeFile(uri.getPath());
    }

    public static Bitmap captureView(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Writes the bitmap as a PNG to the app's storage; null on failure.
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        // The timestamp makes each save a new file in internal storage.
        File file = new File(context.getFilesDir(), "keyboard_bg_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
