/*
 * Runs one of three actions on a bitmap off the main thread: it saves it as a PNG in a folder on
 * external storage and registers it with MediaStore, shares it through a chooser from a cached
 * PNG, or sets it as the wallpaper. applyImage stores the bitmap and mode in fields and starts an
 * ImageTask, which reads those fields rather than receiving them as arguments. The task shows a
 * non-cancelable progress dialog, runAction returns a pair of mode and "true"/"false", and
 * handleResult picks the message for that mode and then dismisses the dialog.
 */
package com.mivefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.app.R;
import com.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ImageAction {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Written by each applyImage call and read later by the background task, so its value is
     * whatever the latest call stored.
     */
    private Bitmap bitmap;
    private String mode = "", folderName = "", shareText = "", fileName = "";

    public ImageAction(Activity activity, String folderName, String shareText) {
        this.activity = activity;
        this.folderName = folderName;
        this.shareText = shareText;
        // Used only as the name of the shared cache file, so folderName "Pics" gives "Pics.png" in
        // the external cache directory.
        this.fileName = folderName;
    }

    // mode "1" saves to the gallery, "2" shares the image, "3" sets it as wallpaper
    public void applyImage(Bitmap bitmap, String mode) {
        // A null bitmap starts no task, so no dialog or message appears; a null mode throws at
        // equalsIgnoreCase and lands in the catch below.
        try {
            this.bitmap = bitmap;
            this.mode = mode;
            if (this.bitmap != null) {
                if (this.mode.equalsIgnoreCase("3")) {
                    new ImageTask().execute("3");
                } else {
                    new ImageTask().execute(this.mode);
                }
            }
        } catch (Exception e) {
            Messages.show(activity, R.string.error_went_wrong);
        }
    }

    /**
     * Carries the mode string in and a two-element result out; doInBackground and onPostExecute
     * only delegate to runAction and handleResult.
     */
    private class ImageTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; being non-cancelable, it
            // blocks the screen until handleResult dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String[] runAction(String... params) {
            // Index 0 echoes the mode so handleResult can choose a message; index 1 stays null for
            // any mode other than "1", "2" or "3".
            String[] result = new String[2];
            try {
                result[0] = params[0];
                switch (result[0]) {
                    case "1":
                        result[1] = saveToGallery(bitmap);
                        break;
                    case "2":
                        result[1] = shareImage(bitmap);
                        break;
                    case "3":
                        result[1] = setWallpaper(bitmap);
                        break;
                }
            } catch (Exception e) {
                // Also covers exceptions that escape the action methods, such as non-IO errors
                // from setWallpaper, so any failure here reports "false".
                Log.d("ImageSetAsyncTask", "" + e);
                result[1] = "false";
            }
            return result;
        }

        protected void handleResult(String[] result) {
            try {
                // Mode "1" shows nothing here, and a successful share shows nothing either,
                // because the chooser itself is the visible result.
                switch (result[0]) {
                    case "1":
                        break;
                    case "2":
                        if (result[1].equalsIgnoreCase("false")) {
                            Messages.show(activity, R.string.msg_not_shared);
                        }
                        break;
                    case "3":
                        if (result[1].equalsIgnoreCase("true")) {
                            Messages.show(activity, R.string.msg_set_wallpaper);
                        } else {
                            Messages.show(activity, R.string.msg_not_setwallpaper);
                        }
                        break;
                }
            } catch (Exception e) {
                Messages.show(activity, R.string.error_went_wrong);
            }
            // Runs after the switch, including when its catch fired, so the dialog closes on every
            // result.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private String saveToGallery(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                String state = Environment.getExternalStorageState();
                File mediaStorageDir;
                if (state.contains(Environment.MEDIA_MOUNTED)) {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                            + "/" + folderName);
                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                            + "/" + folderName);
                }
                boolean success = true;
                // The folder is created only when missing; if mkdirs fails, nothing is written and
                // "false" is returned.
                if (!mediaStorageDir.exists()) {
                    success = mediaStorageDir.mkdirs();
                }

                if (success) {
                    Calendar calendar = Calendar.getInstance();
                    File mediaFile = new File(mediaStorageDir.getAbsolutePath()
                            + File.separator + "Image_" + calendar.getTimeInMillis() + ".png");
                    mediaFile.createNewFile();

                    // The bitmap is encoded into memory first and then written in one call, so
                    // encoding happens before the file stream is opened.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                    try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                        fos.write(bos.toByteArray());
                    }

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.DATA, mediaFile.getAbsolutePath());
                    // Registers the file by its absolute path so media apps can list it; the
                    // returned Uri is not checked, and "true" follows either way.
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    return "true";
                }
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
            // This runs on the background thread, so the message is posted to the UI thread
            // through showMessage.
            showMessage(R.string.error_space);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }

    private String shareImage(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                // The name is the same on every call, so each share overwrites the previous cached
                // image.
                File file = new File(activity.getExternalCacheDir(), fileName + ".png");
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
                activity.startActivity(Intent.createChooser(shareIntent, "Share photo"));
                // "true" means only that the chooser was started, not that the user finished
                // sharing.
                return "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }

    private String setWallpaper(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
                // Only IOException is caught here; any other exception propagates to runAction,
                // which turns it into "false".
                wallpaperManager.setBitmap(bitmap);
                return "true";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * Posts the message to the UI thread, since callers such as saveToGallery run in
     * doInBackground.
     */
    private void showMessage(final int messageId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messages.show(activity, messageId);
            }
        });
    }
}
