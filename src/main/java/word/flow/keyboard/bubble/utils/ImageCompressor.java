/*
 * Shrinks an image file in two passes. A bounds-only decode reads its size, and a power-of-two
 * sample size is chosen. The real decode then writes a JPEG at quality 80 into app storage and
 * returns the path.
 */
package word.flow.keyboard.bubble.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of an image, at most MAX_SIDE pixels on its longer side.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;

    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For example, 4000x3000: 4000/1 and 4000/2 exceed 1280, but 4000/4 is 1000, so sampleSize
        // 4 gives about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File file = new File(context.getFilesDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded, since an IOException is only
        // logged.
        return file.getAbsolutePath();
    }
}
