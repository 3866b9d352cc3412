/*
 * Lets the user build a keyboard background from a camera photo, a gallery image or a preset,
 * preview it under a brightness overlay and save it. Camera and gallery picks return through
 * onActivityResult under codes 1001 and 1002 and go to the crop screen. A cropped result is
 * compressed and shown by applyImage, while a preset picked under code 1003 is shown straight from
 * BackgroundData. On save, SaveCustomizationTask snapshots the preview view on the main thread and
 * writes the bitmap in the background. On success it stores the bitmap's URI in KeyboardPrefs with
 * the gallery background on and themes off. The preview opens on the saved URI, or on the default
 * drawable when none is saved.
 */
package word.flow.keyboard.bubble.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.imageCropper.CropImage;
import com.imageCropper.CropImageView;

import word.flow.keyboard.bubble.R;
import word.flow.keyboard.bubble.keyboardUtils.BackgroundData;
import word.flow.keyboard.bubble.keyboardUtils.KeyboardPrefs;
import word.flow.keyboard.bubble.utils.BitmapUtils;
import word.flow.keyboard.bubble.utils.ImageCompressor;
import word.flow.keyboard.bubble.utils.SnackbarUtils;

/*
 * Activity for personalization of keyboard background
 * Choosing background image from camera,gallery,background
 * Image adjust using crop
 * Save the image uri to sharedpreferences
 */
public class PersonalizedActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Source flags that are never true together: a preset sets this one, a cropped image sets
     * fromCustomImage.
     */
    boolean fromPresetBackground=false;
    boolean fromCustomImage=false;
    /**
     * Path returned by ImageCompressor for the last cropped image, parsed back into a URI for the
     * preview.
     */
    String customBgUri="";
    Toolbar toolbar;
    ImageView backgroundView;
    SeekBar brightnessBar;
    LinearLayout cameraButton;
    LinearLayout galleryButton;
    LinearLayout backgroundButton;
    TextView saveButton;
    TextView defaultButton;
    /**
     * Set before the camera starts so onActivityResult can crop the captured file; the photo is
     * written to this URI because it is passed as EXTRA_OUTPUT.
     */
    Uri cameraImageUri;
    Activity activity;

    AdRequest adRequest;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized);
        bindViews();

        // Must be set before loadInterstitial, which builds the ad from it.
        activity = this;

        adRequest = new AdRequest.Builder()
                .build();

        loadInterstitial();
        // An empty saved URI means no custom background has been saved, so the bundled default is
        // shown instead.
        String bgUri=KeyboardPrefs.get("prf_gallery_bg_keyboard_uri",getApplicationContext());
        if (bgUri.equalsIgnoreCase("")){
            Bitmap defaultBitmap= BitmapFactory.decodeResource(this.getResources(), R.drawable.default_bg);
            backgroundView.setBackground(BitmapUtils.toBackground(getApplicationContext(),defaultBitmap));
        }
        else {
            // A previously saved background is decoded from its stored URI for the preview.
            Bitmap loadedBitmap=BitmapUtils.loadBitmap(getApplicationContext(),Uri.parse(bgUri));
            backgroundView.setBackground(BitmapUtils.toBackground(getApplicationContext(), loadedBitmap));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Personalized");
            // The back arrow tries the interstitial and then closes the screen, like
            // onBackPressed.
            toolbar.setNavigationIcon(getApplicationContext().getDrawable(R.drawable.ic_back_selector));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showInterstitial();
                    finish();
                }
            });
        }

        // The cast on the next line expects the toolbar's first child to be its title TextView.
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"BreeSerif-Regular.ttf");
        ((TextView)toolbar.getChildAt(0)).setTypeface(typeFace);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move rebuilds the overlay from the bar's value; brightnessFilter gives the
                // mapping.
                backgroundView.getBackground().setColorFilter(brightnessFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /*binding the views */
    private void bindViews(){
        toolbar=(Toolbar)findViewById(R.id.personalized_toolbar);
        backgroundView=(ImageView)findViewById(R.id.img_keyboard_bgmain_customized);
        brightnessBar=(SeekBar)findViewById(R.id.seekbar_brightness_customized);
        cameraButton=(LinearLayout)findViewById(R.id.btn_camera_customized);
        galleryButton=(LinearLayout) findViewById(R.id.btn_gallery_customized);
        backgroundButton=(LinearLayout)findViewById(R.id.btn_background_customized);
        saveButton=(TextView)findViewById(R.id.btn_saveapply_customized);
        defaultButton=(TextView)findViewById(R.id.btn_defaultbrightness_customized);
        saveButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
    }

    /*
     * Method to set brightness of image from the seekbar
     * @param brightness seekbar position in int
     * */
    public static PorterDuffColorFilter brightnessFilter(int brightness) {
        // Paints white over the background with alpha equal to brightness in SRC_OVER mode, so
        // higher values lighten more; for example, 10 lays a faint white veil of alpha 10/255, and
        // 255 gives solid white.
        return new PorterDuffColorFilter(Color.argb(brightness, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_camera_customized:
                openCamera();
                break;

            case R.id.btn_gallery_customized:
                openGallery();
                break;

            case R.id.btn_background_customized:
                // Request code 1003, apart from the camera's 1001, so a preset never starts a crop.
                startActivityForResult(new Intent(getApplicationContext(), BackgroundsActivity.class), 1003);
                break;

            case R.id.btn_defaultbrightness_customized:
                // The bar is reset to 10 to match the overlay set on the next line, so bar and
                // preview agree.
                brightnessBar.setProgress(10);
                backgroundView.getBackground().setColorFilter(brightnessFilter(10));
                break;

            case R.id.btn_saveapply_customized:
                // Saving goes through a confirmation dialog first.
                confirmSave();
                break;
            default:
                break;
        }

    }

    /*
     * Method to open camera to capture a image
     */
    private void openCamera() {
        try {
            if (hasCamera()){
                // The target URI is created before launching, as a new row in the external images
                // store.
                cameraImageUri= createCameraImageUri();
                Intent deviceCamera=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                deviceCamera.putExtra(MediaStore.EXTRA_OUTPUT,cameraImageUri);
                // Request code 1001 routes the result to cropping in onActivityResult.
                startActivityForResult(deviceCamera,1001);
            }
            else
                Toast.makeText(this,"Sorry! Your device doesn't support Camera,\n Choose image from Gallery.",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Method to create the uri for the camera captured image
     */

    private Uri createCameraImageUri(){
        ContentValues values=new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,"Image");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Camera Image");
        // insert returns a content URI for a new MediaStore row, which the camera fills through
        // EXTRA_OUTPUT.
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
    }

    /*
     * Method to check if the device has a camera
     */
    private boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /*
     * Method to start gallery to choose an image from the gallery
     */
    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Request code 1002 routes the picked image to cropping.
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Camera result: crop the file written to cameraImageUri, since the intent carries no
       // image.
       if (requestCode==1001 && resultCode==RESULT_OK) {
           try {
                   startCrop(cameraImageUri);
           }
           catch (Exception e){
               e.printStackTrace();
           }

        }

        // Gallery result: the chosen image's URI comes in the returned intent.
        if (resultCode == RESULT_OK && requestCode == 1002 ){
            try {
                startCrop(data.getData());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Crop outcome: success shows the image, the crop error code shows a toast, and any other
        // result code does nothing.
        if (requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                     applyImage(result.getUri());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();

            }
        }

        // A preset choice returns its index in the intent.
        if (requestCode==1003 && data!=null){
            fromPresetBackground = true;
            fromCustomImage=false;
            // Falls back to index 0 when the extra is absent.
            int position=data.getIntExtra("CUSTOMIZED_BG_POSITION",0);
            // Clearing with 0 first drops the previous background, whether bitmap or resource,
            // before the preset is applied.
            backgroundView.setBackgroundResource(0);
            backgroundView.setBackgroundResource(BackgroundData.backgroundResIds[position]);
        }
    }

    /**
     * Sends the file path of the cropped URI to ImageCompressor, then decodes the path it returns
     * and shows that copy in the preview.
     */
    private void applyImage(Uri uri){
        fromPresetBackground=false;
        fromCustomImage=true;
        customBgUri=ImageCompressor.compressImage(getApplicationContext(),uri.getPath());
        Bitmap myBitmap=BitmapUtils.decodeBitmap(Uri.parse(customBgUri));
        backgroundView.setBackground(BitmapUtils.toBackground(getApplicationContext(),myBitmap));
    }

    private void startCrop(Uri imageUri) {
        // Crops to a 16:9 ratio and hands the result back to this activity under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false)
                .setAspectRatio(16,9).setFixAspectRatio(true).setAutoZoomEnabled(true).start(PersonalizedActivity.this);
    }

    private void confirmSave(){
        // setCancelable(false) below leaves only the two buttons to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure to save this customization ?").setCancelable(false).setPositiveButton("Yes,  I'm sure", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed right after the task starts; the task shows its own
                // progress dialog.
                new SaveCustomizationTask().execute();
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Raw AsyncTask: onPreExecute grabs the preview on the main thread, doInBackground only writes
     * that bitmap, and onPostExecute applies the preferences.
     */
    private class SaveCustomizationTask extends AsyncTask {

        Bitmap snapshot;
        ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Object[] params) {

            return saveImage(params);

        }

        @Override
        protected void onPostExecute(Object o) {

            onSaveComplete((Uri)o);
        }

        @Override
        protected void onPreExecute() {
            // Captured here, before the background step, so doInBackground works on a finished
            // bitmap and never touches the view.
            snapshot= BitmapUtils.captureView(backgroundView);

            progressDialog=new ProgressDialog(PersonalizedActivity.this);
            progressDialog.setMessage("Loading image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        protected Uri saveImage(Object... params) {

            // The URI from saveBitmap is handed to onSaveComplete; a null there leaves the
            // preferences untouched.
            return BitmapUtils.saveBitmap(getApplicationContext(),snapshot);
        }

        protected void onSaveComplete(Uri uri) {

            // Only a non-null URI is stored; the flags turn the gallery background on and themes
            // off, the reverse of a theme pick in LocalFragment.
            if (uri!=null){
                KeyboardPrefs.put("prf_id_gallery_bg_keyboard_enabled", true, getApplicationContext());
                KeyboardPrefs.put("prf_theme_enabled", false, getApplicationContext());
                KeyboardPrefs.put("prf_gallery_bg_keyboard_uri", uri.toString(), getApplicationContext());
                SnackbarUtils.showShortSnackbar(PersonalizedActivity.this, "Theme Customized Successfully");
                showInterstitial();
                finish();
            }
            // Dismissed on both paths, so a failed save does not leave the progress dialog
            // blocking the screen.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }
    }


    /*
   * Method to load interstitial ad
   */
    private void loadInterstitial() {
        // The isAdVisible resource gates ads; when it is false no ad object is created.
        boolean isAdVisible=getResources().getBoolean(R.bool.isAdVisible);
        if(isAdVisible) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            // Loading starts in onCreate; showInterstitial displays it only once isLoaded reports
            // true.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                }
                public void onAdLoaded() {
                }
            });
        }

    }


    /*
    * Method to show Interstitial Ad
    * */
    public void showInterstitial() {
        boolean isAdVisible = getResources().getBoolean(R.bool.isAdVisible);
        // Does nothing while the ad is loading or after it failed, so saving or leaving never
        // waits for an ad.
        if (isAdVisible && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts closing the screen before the interstitial is attempted.
        super.onBackPressed();
        showInterstitial();
        finish();
    }

}
