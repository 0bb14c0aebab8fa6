/*
 * Shows one category image, picked by the POSITION_ID extra, in a crop view, and lets the user
 * either save the cropped area to external storage or set it as the device wallpaper. onCreate
 * reads the "status" preference; with "free" it adds a banner and preloads an interstitial ad. The
 * image arrives asynchronously through ImageLoadListener, which sets imageLoaded; the save button
 * and setAsWallpaper both return early until then. Saving runs on a separate thread that writes
 * the file, asks the media scanner to index it, then shows either the interstitial or a toast.
 * Setting the wallpaper goes through WallpaperSetTask, whose onPostExecute does the work on the
 * main thread.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.edmodo.cropper.CropImageView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetAsWallpaperActivity extends android.support.v7.app.AppCompatActivity {

    private CropImageView cropView;
    /**
     * Index into AppConfig.categories, taken from the POSITION_ID extra with 0 when the extra is
     * absent.
     */
    int position;
    ProgressBar progressBar;

    /**
     * Written by the save button's click handler and read by the saving thread; it holds the crop
     * already doubled in each dimension.
     */
    Bitmap croppedBitmap;

    /**
     * Result of Bitmap.compress on the saving thread; savedPath holds the full path of the most
     * recent file written.
     */
    private boolean compressed;
    private String savedPath;

    WallpaperDatabase dataManager;
    String status;

    private com.facebook.ads.AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Set to true after a file is written; being static, the value is shared by every instance of
     * this activity in the process.
     */
    private static boolean saved;

    private LinearLayout saveButton;

    /** Whether the image has arrived in cropView; until then there is nothing to crop. */
    private boolean imageLoaded;

    /**
     * The parameter only picks the file extension, ".png" for true and ".jpg" for false; the
     * bitmap is compressed as PNG in both cases.
     */
    private void saveImage(final boolean saved) {

        // Not cancelable, so the user waits until the saving thread dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.plz));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {

                    // Target folder under the external storage root; it is created on the first
                    // save and reused afterwards.
                    File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/");

                    if (!folder.exists()) {
                        //Only the first time
                        if (!folder.mkdirs()) {
                            //handle the error
                            Log.d("", "Can't create directory to save image.");
                            progressDialog.dismiss();
                            // A toast needs the main thread's looper; this runs on the saving thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(SetAsWallpaperActivity.this.getApplicationContext(),
                                            getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }
                    // The current time in milliseconds keeps file names distinct for saves made at
                    // different milliseconds.
                    String photoName = "Photo_" + System.currentTimeMillis() + (saved ? ".png" : ".jpg");
                    savedPath = folder.getPath() + File.separator + photoName;
                    File photo = new File(savedPath);
                    try {
                        if (!photo.exists()) photo.createNewFile();
                        FileOutputStream stream = new FileOutputStream(photo);
                        // A fresh bitmap of the same size and config is filled white before the
                        // crop is drawn on it, so transparent pixels are stored as white.
                        Bitmap bitmapto_save = Bitmap.createBitmap(croppedBitmap.getWidth(),
                                croppedBitmap.getHeight(), croppedBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmapto_save);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(croppedBitmap, 0, 0, null);
                        compressed = bitmapto_save.compress(Bitmap.CompressFormat.PNG,100, stream);
                        // Frees only the white-backed copy; croppedBitmap itself stays alive.
                        bitmapto_save.recycle();
                        stream.flush();
                        stream.close();
                        SetAsWallpaperActivity.saved = true;
                        // Adds the new file to the media store; MediaScanListener only logs the
                        // result.
                        MediaScannerConnection.scanFile(SetAsWallpaperActivity.this, new String[]{photo.getAbsolutePath()}, null, new MediaScanListener());

                        // The authority is the package name plus ".provider" and must match a
                        // declared FileProvider; any exception here goes to the catch below, after
                        // the file has already been written.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", android.support.v4.content.FileProvider.getUriForFile(SetAsWallpaperActivity.this,SetAsWallpaperActivity.this.getApplicationContext().getPackageName()+".provider",photo)));
                    } catch (Exception e) {
                        // Control falls through to the pause, dismiss and ad-or-toast steps below
                        // even after a failure in this block.
                        e.printStackTrace();
                    }
                    // One-second pause keeps the progress dialog on screen before it is dismissed.
                    Thread.sleep(1000);
                    progressDialog.dismiss();
                    // If isAdLoaded() is true, show() is called and the saved toast waits for the
                    // onInterstitialDismissed() callback. Otherwise the toast shows now and
                    // loadAd() is called again.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        // A toast needs the main thread's looper; this runs on the saving thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(SetAsWallpaperActivity.this, getString(R.string.saves), Toast.LENGTH_SHORT).show();
                            }
                        });
                        interstitialAd.loadAd();
                    }
                    // A new listener is attached on every save, after show() has already been called.
                    // Only onInterstitialDismissed() acts.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            Toast.makeText(SetAsWallpaperActivity.this, getString(R.string.saves), Toast.LENGTH_SHORT).show();
                            interstitialAd.loadAd();
                        }
                    });


                } catch (Exception e) {
                }
            }

            // Called once the scan of the saved file finishes; it logs the path and the content
            // URI it was given.
            class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            }
        });
        thread.start();
    }

    /**
     * Registers the test device, creates the interstitial and starts loading it; onCreate calls
     * this only for the "free" status.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(this,
                "YOUR_INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.loadAd();

    }

    /**
     * Adds a 50-dp-high banner into the RelativeLayout R.id.adView and starts loading; onError
     * hides the banner so an empty slot is not left visible.
     */
    public void loadBannerAd() {
        bannerAd = new com.facebook.ads.AdView(this.getApplicationContext(), "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);

        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        bannerAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_as_wallpaper_activity);
        dataManager = new WallpaperDatabase(this);
        // Reads the private "lordhanumanwallpaper" preferences; "free" is used when no status has
        // been stored.
        status = getSharedPreferences("lordhanumanwallpaper", 0).getString("status", "free");

        if (status.equals("free")) {
            loadBannerAd();
            loadInterstitialAd();


        }

        saveButton=(LinearLayout) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before the image has loaded do nothing.
                if (!imageLoaded) {
                    return;
                }
                croppedBitmap = cropView.getCroppedImage();
                // Doubles each side with filtering; for example, a 500x800 crop becomes 1000x1600,
                // four times the pixels.
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap,croppedBitmap.getWidth() * 2, croppedBitmap.getHeight() * 2, true);
                // Passing true gives the file a ".png" extension.
                saveImage(true);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Set As Wallpaper");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        position = this.getIntent().getIntExtra("POSITION_ID", 0);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // Initializes the shared ImageLoader with its default configuration before the first load
        // below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Spaces in the URL become %20, so "a b.jpg" is requested as "a%20b.jpg"; position must be
        // a valid index into AppConfig.categories.
        ImageLoader.getInstance().loadImage(AppConfig.categories.get(position).getImageUrl().replace(" ", "%20"), new ImageLoadListener());

    }

    /**
     * The progress bar shows when loading starts and hides on success, on failure and on cancel. Only
     * success puts an image into cropView.
     */
    class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        public void onLoadingStarted(String paramString, View paramView) {
            progressBar.setVisibility(View.VISIBLE);

        }

        public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
            cropView.setImageBitmap(paramBitmap);
            imageLoaded = true;
            progressBar.setVisibility(View.GONE);
        }

        public void onLoadingFailed(String paramString, View paramView, com.nostra13.universalimageloader.core.assist.FailReason paramFailReason) {
            progressBar.setVisibility(View.GONE);
        }

        public void onLoadingCancelled(String paramString, View paramView) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar's home arrow acts like the back button; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void setAsWallpaper(View v) {
        if (!imageLoaded) {
            return;
        }
        // The single empty string is passed through doInBackground to prepareWallpaper, which does
        // not read it.
        new WallpaperSetTask(this).execute(new String[]{""});
    }

    //-------------------------------------------------------------------------

    public class WallpaperSetTask extends AsyncTask {

        /**
         * Holds the crop taken in applyWallpaper, at full crop size without the doubling used when
         * saving.
         */
        Bitmap wallpaper = null;

        private Context context;
        private ProgressDialog progressDialog;

        public WallpaperSetTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The Holo light dialog is not cancelable and stays up until applyWallpaper dismisses
            // it on either outcome.
            progressDialog = new ProgressDialog(this.context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Wallpaer set ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with prepareWallpaper's return value, which is null;
            // applyWallpaper does not read it.
            applyWallpaper((String) result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // execute received a String[] as its varargs array, so the runtime type is String[]
            // and the cast succeeds.
            return prepareWallpaper((String[]) objects);
        }

        /**
         * Returns null without reading params, so the background step does no work and everything
         * happens in applyWallpaper.
         */
        protected String prepareWallpaper(String... params) {


            return null;
        }

        /**
         * A failed setBitmap is told in its own toast, and the screen stays open.
         */
        protected void applyWallpaper(String result) {

            // Reads the crop view on the main thread, which is why this step is in onPostExecute
            // and not in doInBackground.
            wallpaper = cropView.getCroppedImage();

            WallpaperManager myWallpaperManager = WallpaperManager
                    .getInstance(getApplicationContext());
            try {
                myWallpaperManager.setBitmap(wallpaper);
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(SetAsWallpaperActivity.this, "WallPaper Not Set", Toast.LENGTH_SHORT).show();
                return;
            }

            progressDialog.dismiss();
            Toast.makeText(SetAsWallpaperActivity.this, "WallPaper Set", Toast.LENGTH_SHORT).show();
            // On success the activity closes; the failure path above returns before this point and
            // leaves the screen open.
            finish();
        }
    }
}
