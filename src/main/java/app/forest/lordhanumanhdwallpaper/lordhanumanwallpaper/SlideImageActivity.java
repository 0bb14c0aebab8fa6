/*
 * Shows the wallpapers held in AppConfig.categories as a swipeable full-screen pager that starts
 * at the index passed in the POSITION_ID extra, and lets the user save, set, share, crop or
 * favorite the image on the current page. Save, set and share each run an AsyncTask that downloads
 * the image URL into one folder on external storage, named after the URL's last path segment,
 * unless a file of that name already exists. The task then hands the file to the media scanner and
 * to a chooser or a toast. The options-menu star is kept in step with WallpaperDatabase when the
 * menu is built and whenever a page is selected. A status string from shared preferences splits a
 * free path, which loads ads and routes crop and save results through the Facebook interstitial's
 * dismiss callback, from a premium path with no ads.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pnikosis.materialishprogress.ProgressWheel;
import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.model.Category;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;
import photoview.gesture.ImageAttacher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SlideImageActivity extends AppCompatActivity {

    /**
     * The action buttons below the pager; each click handler reads the pager's current item again
     * instead of trusting the stored position.
     */
    LinearLayout saveButton, setButton, cropButton;
    /**
     * Favorites are rows tagged "fav", looked up by category id.
     */
    WallpaperDatabase favoritesStore;
    Handler handler;
    /**
     * Built and loaded only in free mode, in onCreate; set and share reach showAdmobInterstitial
     * only when status is "free".
     */
    InterstitialAd admobInterstitial;
    /**
     * Shared by the crop and save flows: each one replaces its listener, and it is reloaded after
     * it is dismissed or after a click finds no ad loaded.
     */
    com.facebook.ads.InterstitialAd facebookInterstitial;
    ViewPager viewPager;
    /**
     * position is rewritten from viewPager.getCurrentItem() before each action, so it holds the
     * page last acted on, not the page shown.
     */
    int position, maxPosition;
    Toolbar toolbar;
    /**
     * One dialog shared by all three tasks; each task's onPreExecute replaces it, so the task
     * started last owns the field.
     */
    ProgressDialog progressDialog;
    private long startTime;
    Runnable pendingRunnable;
    /**
     * Reassigned by every instantiateItem call, so these hold the most recently built page, which
     * with the pager's preloading of neighbours need not be the page on screen.
     */
    ImageView imageView;
    /**
     * Set in onCreateOptionsMenu; the favorite star is item 0, and every star update reads it from
     * here.
     */
    private Menu optionsMenu;
    ImageAttacher photoAttacher;
    /**
     * "free" unless the preferences hold another value; any other value takes the premium path
     * with no ads.
     */
    String status;
    private com.facebook.ads.AdView adView;
    /**
     * Id of the category whose star was last toggled from the menu.
     */
    String currentId;
    private boolean adShown = false;


    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path. If there is
     * none, it offers the file through the app's FileProvider. It returns null only when there is
     * no row and the file does not exist.
     */
    public static Uri getMediaStoreUri(Context context, File image) {
        //Based on File
        String filePath = image.getAbsolutePath();
        // Asks only for the _ID column of rows whose DATA equals the absolute path, e.g. the path
        // of img12.jpg inside the wallpaper folder.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        // Only the first matching row is used; further rows for the same path are ignored.
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before any return.
            cursor.close();
            final Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Only a file that is on disk is offered. MediaStore takes no file path from an app
            // since Android 10, so the app's FileProvider serves it.
            if (image.exists()) {
                // The authority is the package name plus ".provider", so it must match a provider
                // the app declares; getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                return android.support.v4.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider", image);
            } else {
                return null;
            }
        }
    }
        //Loading admob interstitial ad
    private void loadAdmobAd() {
         Log.d("TAG","showAd");
            // A new instance on each call; loadAd works asynchronously, so isLoaded stays false
            // until the request completes.
            admobInterstitial = new InterstitialAd(this);
            admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitial.loadAd(adRequest);
        }

        //Showing admob interstitial ad
    private void showAdmobInterstitial() {

        // The counter grows on every call, whether or not an ad is shown.
        AppConfig.pageIndex = AppConfig.pageIndex + 1;

        // With no ad loaded yet the call shows nothing and requests no new ad.
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }


    }

    //Loading facebook interstitial ad
    private void loadFacebookInterstitial() {
        Log.d("TAG","showAd");
        com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        // Loaded once at creation in free mode; the crop and save flows test isAdLoaded on this
        // instance.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.loadAd();
    }

    /**
     * Stores the whole Category at this index of AppConfig.categories under tag "fav" and fills
     * the star; onOptionsItemSelected first checks that it is not already stored.
     */
    public void addToFavorites(int position) {
        //Add the image to favorite categories
        favoritesStore.addWallpaper(AppConfig.categories.get(position), "fav");
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
        // Needs optionsMenu, so it only works after the menu has been created.
        optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_white));

    }

    /**
     * Deletes by the category's id, so any stored row with that id goes, and the star turns back
     * to an outline.
     */
    public void removeFromFavorites(int position) {
        //Remove the image from favorites
        favoritesStore.deleteFavourite(AppConfig.categories.get(position).getId());
        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
        optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_outline));
    }

    /**
     * Sets the star for the page the pager shows; called from onCreateOptionsMenu, once
     * optionsMenu is set.
     */
    public void updateFavoriteIcon() {
        try {
            //Checking the status of an image whether it already exist in favorite list
            int position = viewPager.getCurrentItem();
            AppConfig.categories.get(position).getImageUrl();
            ArrayList<Category> fav = favoritesStore.findFavourite(AppConfig.categories.get(position).getId(), "fav");
            // An empty result means the image is not a favorite and gets the outline star; any
            // match fills it.
            if (fav.size() == 0) {
                optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_outline));
            } else {
                optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_white));

            }
        } catch (IndexOutOfBoundsException e) {
            // Reached when AppConfig.categories has no entry at the current item, e.g. an empty
            // list with item 0; the star keeps its inflated icon.
            e.printStackTrace();

        }
    }

    ///Loading facebook Banner
    public void loadFacebookBanner() {

        // The banner is placed in the RelativeLayout with id adView, which the layout must
        // provide.
        adView = new com.facebook.ads.AdView(getApplicationContext(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        RelativeLayout bannerAdContainer = (RelativeLayout)findViewById(R.id.adView);
        bannerAdContainer.addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener(){
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad){}

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // A banner that fails to load is set to GONE, so it takes no space below the
                // pager.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad){}

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad){}
        });

        // The load starts after the listener is attached, so an early error still hides the
        // banner.
        adView.loadAd();

        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fullimageslider);
            com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Gallery");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Opened before the pager listener and menu, which both query it.
            favoritesStore=new WallpaperDatabase(this);
        //Getting the status of device whether it is premium
        SharedPreferences preferences = getSharedPreferences("lordhanumanwallpaper",0);
        // Mode 0 is a private preferences file; with no stored key the device counts as "free".
        this.status = preferences.getString("status","free");
        //If it is free show the banner and interstitial ad
        if(this.status.equals("free")) {
                // Only free mode creates the ad objects; premium mode leaves both interstitials
                // null, and every later use of them is behind a status check.
                loadFacebookBanner();
                loadAdmobAd();
            loadFacebookInterstitial();
        }

            Intent intent = getIntent();
            // Start page; 0 when the launching intent carries no POSITION_ID.
            position = intent.getIntExtra("POSITION_ID", 0);
            maxPosition = AppConfig.categories.size() - 1;

            viewPager = (ViewPager) findViewById(R.id.image_slider);
            handler = new Handler();
            // The adapter must be set first, or setCurrentItem has no pages to move to.
            viewPager.setAdapter(new SlideAdapter());
            viewPager.setCurrentItem(position);
            startTime = System.currentTimeMillis();

            saveButton = (LinearLayout) findViewById(R.id.save);
            setButton = (LinearLayout) findViewById(R.id.set);
            cropButton = (LinearLayout)findViewById(R.id.crop);

            // Added after setCurrentItem, so the jump to the start page fires no onPageSelected;
            // the first star comes from onCreateOptionsMenu instead.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    //If a new image is loading we checks the status of an image whether it exists in favorite list
                    int position = viewPager.getCurrentItem();
                    // Runs the favorite lookup again for each newly selected page, on the main
                    // thread.
                    ArrayList<Category> fav = favoritesStore.findFavourite(AppConfig.categories.get(position).getId(), "fav");
                    if (fav.size() == 0) {
                        optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_outline));
                    } else {
                        optionsMenu.getItem(0).setIcon(android.support.v4.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_star_white));
                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            // In free mode SetAsWallpaperActivity is opened either directly in the else branch or
            // from the onInterstitialDismissed callback of the listener set below. That listener
            // is set again on every
            // click. Premium mode always opens it directly.
            cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        //If the device is free we will show a facebook interstitial ad on crop button click
                    if(status.equals("free")) {

                        // With an ad ready it is shown and SetAsWallpaperActivity waits for its
                        // dismissal; without one the activity opens at once and a fresh ad is
                        // requested for the next click.
                        if (facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.show();
                        } else {
                            position = viewPager.getCurrentItem();
                            Intent intent = new Intent(getApplicationContext(), SetAsWallpaperActivity.class);
                            intent.putExtra("POSITION_ID", position);
                            startActivity(intent);
                            facebookInterstitial.loadAd();
                        }

                        // Set in the same click handler just after show(), so it is in place
                        // before the user can close the ad.
                        facebookInterstitial.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {

                            }

                            @Override
                            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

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



                                    // The page is read again when the ad closes, and passed on as
                                    // POSITION_ID.
                                    position = viewPager.getCurrentItem();
                                    Intent intent = new Intent(getApplicationContext(), SetAsWallpaperActivity.class);
                                    intent.putExtra("POSITION_ID", position);
                                    startActivity(intent);

                                // Requests the next ad so a later crop or save can show one.
                                facebookInterstitial.loadAd();

                            }
                        });
                    }else {
                        //If device is premium we will only navigate to next activity without showing facebook interstitial ad
                        position = viewPager.getCurrentItem();
                        Intent intent = new Intent(getApplicationContext(), SetAsWallpaperActivity.class);
                        intent.putExtra("POSITION_ID", position);
                        startActivity(intent);
                    }

                }
            });

            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = viewPager.getCurrentItem();
                    // The URL goes to the task as is; unlike share, spaces are not replaced with
                    // %20.
                    new SetWallpaperTask().execute(new String[]{AppConfig.categories.get(position).getImageUrl()});
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = viewPager.getCurrentItem();
                    // Same handoff as set; the task derives the file name from the URL's last path
                    // segment.
                    new SaveImageTask().execute(new String[]{AppConfig.categories.get(position).getImageUrl()});
                }
            });

        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_images, menu);
            // Must be stored before updateFavoriteIcon runs, since that method writes the icon of
            // item 0.
            optionsMenu = menu;
            updateFavoriteIcon();
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(pendingRunnable);
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {


            switch (item.getItemId()) {
                // The toolbar's up arrow behaves as back.
                case android.R.id.home:
                    onBackPressed();
                    return true;

                case R.id.menu_fav:

                    position = viewPager.getCurrentItem();
                    currentId = AppConfig.categories.get(position).getId();
                    ArrayList<Category> fav = favoritesStore.findFavourite(currentId, "fav");
                    // A non-empty result whose first row has this page's id means the image is a
                    // favorite, so the tap removes it; otherwise it is added. E.g. id "7" with a
                    // stored row "7" removes; an empty list adds.
                    if (fav.size() != 0) {
                        if (fav.get(0).getId().equals(currentId)) {
                            removeFromFavorites(position);
                        } else
                            addToFavorites(position);
                    }
                    else {

                        addToFavorites(position);
                    }
                    break;

                case R.id.menu_share:

                    position = viewPager.getCurrentItem();
                    // Spaces are encoded first, so an image ending in "my img.jpg" is stored by
                    // this task as my%20img.jpg, while save and set store it as my img.jpg.
                    new ShareImageTask().execute(new String[]{AppConfig.categories.get(position).getImageUrl().replace(" ", "%20")});
                    break;

            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();

        }

        /**
         * Builds one page per entry of AppConfig.categories on demand and drops pages the pager
         * releases.
         */
        private class SlideAdapter extends PagerAdapter {
            private LayoutInflater inflater;

            public SlideAdapter() {
                inflater = getLayoutInflater();
            }

            @Override
            public int getCount() {
                // Read live from the shared list on each call, so the page count follows any
                // change to it.
                return AppConfig.categories.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The inflated layout itself is the key returned by instantiateItem.
                return view.equals(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false; the view is added to the container by hand
                // below.
                View imageLayout = inflater.inflate(R.layout.viewpager_item, container, false);
                assert imageLayout != null;
                final ProgressWheel loading = (ProgressWheel) imageLayout.findViewById(R.id.loading);
                imageView = (ImageView) imageLayout.findViewById(R.id.image);
                photoAttacher = new ImageAttacher(imageView);

                // skipMemoryCache means a page rebuilt after being released is decoded again
                // instead of taken from memory.
                Glide
                        .with(SlideImageActivity.this)
                        .load(AppConfig.categories.get(position).getImageUrl())
                        .placeholder(R.color.colorPrimary)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // Returning false lets Glide go on and put the image into
                                // imageView; the listener only hides the spinner.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // On failure the spinner is hidden too, so it never keeps turning
                                // over a page that will not load.
                                return false;
                            }
                        })
                        .into(imageView);

                (container).addView(imageLayout, 0);
                // This view is the object the pager later hands back to isViewFromObject and
                // destroyItem.
                return imageLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                (container).removeView((View) object);
            }
        }


        /**
         * A raw AsyncTask, so its callbacks take Object arrays and cast them; outputFile and
         * downloaded are set on the worker thread and read in onPostExecute.
         */
        public class SaveImageTask extends AsyncTask {

            File outputFile;
            /**
             * True when the target file already existed, which onSaveFinished reports instead of a
             * success.
             */
            Boolean downloaded = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the main thread before the download and replaces the shared dialog.
                progressDialog = new ProgressDialog(SlideImageActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            protected Object doInBackground(Object[] params) {
                // execute was given a String[], which Java passes as the varargs array itself, so
                // params really is a String[] and the cast holds.
                return downloadAndSave((String[]) params);
            }

            protected void onProgressUpdate(Object[] progress) {
                // publishProgress also receives a one-element String[], so the same cast holds
                // here.
                updateProgress((String[]) progress);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaveFinished((String) result);
            }

            protected String downloadAndSave(String... params) {
                try {
                    URL url = new URL(params[0]);
                    String path = url.getPath();
                    // The file name is everything after the last slash of the URL path, e.g.
                    // /walls/img12.jpg gives img12.jpg.
                    String idStr = path.substring(path.lastIndexOf('/') + 1);
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/");

                    // The result of mkdirs is not checked; a folder that cannot be made surfaces
                    // when the FileOutputStream opens.
                    mediaStorageDir.mkdirs();

                    outputFile = new File(mediaStorageDir, idStr);

                    // An existing file counts as done; its size and content are not checked.
                    if (outputFile.exists()) {
                        downloaded = true;
                        return null;
                    } else {
                        // This connection is used only for the length; the bytes come from a
                        // second connection opened by url.openStream().
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        // -1 when the server sends no Content-Length.
                        int fileLength = connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(outputFile);

                        try {
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                // No progress to show when the server sends no length.
                                if (fileLength > 0) {
                                    // total is a long so total * 100 cannot overflow; e.g. 300,000
                                    // of 1,200,000 bytes gives 25. In int arithmetic it would
                                    // overflow past 21,474,836 bytes.
                                    publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } catch (IOException e) {
                            // A download that breaks off leaves no partial file for a later tap
                            // to take as the whole image.
                            outputFile.delete();
                            throw e;
                        } finally {
                            // Both streams are closed whether the loop ends normally or rethrows.
                            output.close();
                            input.close();
                        }

                        String[] path1 = {outputFile.toString()};
                        // Scanning lets the gallery list the new file; the scan runs
                        // asynchronously and its result is not used.
                        MediaScannerConnection.scanFile(SlideImageActivity.this, path1, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                } catch (Exception e) {
                    // Every failure lands here and returns the message that onSaveFinished shows
                    // instead of a success.
                    Log.e("Error: ", e.getMessage());
                    return "Image could not be saved";
                }

                // null means the file was downloaded or already there; the downloaded field tells
                // the two apart.
                return null;
            }

            protected void updateProgress(String... progress) {
                // The string comes from publishProgress and holds 0 to 100, matching the dialog's
                // max.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }

            protected void onSaveFinished(String message) {
                // Runs on the main thread, so the dialog closes before any toast or ad appears.
                progressDialog.dismiss();

                // A message tells of a failed save. Otherwise this flag tells whether the file
                // was already there.
                if (message != null) {
                    Toast.makeText(SlideImageActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (downloaded) {
                    Toast.makeText(SlideImageActivity.this, "Image already exist", Toast.LENGTH_SHORT).show();
                } else {

                    // In free mode the success toast appears either in the else branch or from the
                    // onInterstitialDismissed callback of the listener set below.
                    if(status.equals("free")) {
                        if(facebookInterstitial.isAdLoaded()) {

                            facebookInterstitial.show();
                        }  else {

                            Toast.makeText(SlideImageActivity.this, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                            facebookInterstitial.loadAd();

                        }
                   // Overwrites whatever listener the crop flow set; it is set just after show(),
                   // before the user can close the ad.
                   facebookInterstitial.setAdListener(new InterstitialAdListener() {
                       @Override
                       public void onAdLoaded(com.facebook.ads.Ad ad) {

                       }

                       @Override
                       public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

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



                               Toast.makeText(SlideImageActivity.this, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                               // Requests a new ad for the next save or crop.
                               facebookInterstitial.loadAd();

                       }
                   });

                    }
                }
            }
        }

        /**
         * Downloads the image like SaveImageTask, then opens a "Set As" chooser for it; in free
         * mode an AdMob interstitial follows.
         */
        public class SetWallpaperTask extends AsyncTask {

            File outputFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(SlideImageActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            protected Object doInBackground(Object[] params) {
                return downloadAndSetWallpaper((String[]) params);
            }

            protected void onProgressUpdate(Object[] progress) {
                updateProgress((String[]) progress);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSetFinished((String) result);
            }

            protected String downloadAndSetWallpaper(String... params) {
                try {
                    URL url = new URL(params[0]);
                    String path = url.getPath();
                    String idStr = path.substring(path.lastIndexOf('/') + 1);
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/");

                    mediaStorageDir.mkdirs();

                    outputFile = new File(mediaStorageDir, idStr);

                    // A file already on disk skips the download and goes straight to the chooser.
                    if (outputFile.exists()) {
                        progressDialog.dismiss();

                        try {
                            // Resolves a content URI for the file, from MediaStore or else the
                            // FileProvider. The result may be null when the file is missing.
                            Uri outputFileUri = getMediaStoreUri(SlideImageActivity.this, outputFile);
                            // ACTION_ATTACH_DATA with an image type lists apps that can take the
                            // picture, e.g. as a wallpaper; the read grant lets them open the
                            // content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(outputFileUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, "Set As");
                            // NEW_TASK lets the chooser start outside the activity's normal flow.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(chooserIntent);

                        } catch (SecurityException e) {
                            e.printStackTrace();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The message is always null here; onSetFinished does not read it.
                        return null;
                    } else {
                        // Same download and progress steps as SaveImageTask.
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        int fileLength = connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(outputFile);

                        try {
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                // No progress to show when the server sends no length.
                                if (fileLength > 0) {
                                    publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } catch (IOException e) {
                            // A download that breaks off leaves no partial file for a later tap
                            // to take as the whole image.
                            outputFile.delete();
                            throw e;
                        } finally {
                            output.close();
                            input.close();
                        }

                        String[] path1 = {outputFile.toString()};
                        MediaScannerConnection.scanFile(SlideImageActivity.this, path1, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                        progressDialog.dismiss();

                        try {
                            // scanFile works asynchronously, so MediaStore may have no row yet and
                            // the FileProvider branch of getMediaStoreUri can supply the URI.
                            Uri outputFileUri = getMediaStoreUri(SlideImageActivity.this, outputFile);
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(outputFileUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, "Set As");
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // A failure to start the chooser is only logged.
                                startActivity(chooserIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // Failures are only logged and close the dialog; no message is returned, so
                    // the user sees no toast.
                    Log.e("Error: ", e.getMessage());
                    progressDialog.dismiss();
                }
                // Always null, whether the chooser opened or not.
                return null;
            }

            protected void updateProgress(String... progress) {
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }

            /**
             * Ignores message and, in free mode, shows the AdMob interstitial if one is loaded.
             */
            protected void onSetFinished(String message) {

               if(status.equals("free")) {

                   showAdmobInterstitial();
               }

            }
        }

        /**
         * Downloads the image like SaveImageTask and offers it to a "Share Image" chooser; in free
         * mode an AdMob interstitial follows.
         */
        public class ShareImageTask extends AsyncTask {

            File outputFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(SlideImageActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            protected Object doInBackground(Object[] params) {
                return downloadAndShare((String[]) params);
            }

            protected void onProgressUpdate(Object[] progress) {
                updateProgress((String[]) progress);
            }

            @Override
            protected void onPostExecute(Object result) {
                onShareFinished((String) result);
            }

            protected String downloadAndShare(String... params) {
                try {
                    URL url = new URL(params[0]);
                    String path = url.getPath();
                    String idStr = path.substring(path.lastIndexOf('/') + 1);
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lord Hanuman HD Wallpapers/");

                    mediaStorageDir.mkdirs();

                    outputFile = new File(mediaStorageDir, idStr);

                    // An existing file is shared without downloading it again.
                    if (outputFile.exists()) {
                        progressDialog.dismiss();

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The type is image/jpeg whatever the file actually holds.
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(share, "Share Image"));

                    } else {
                        // Same download and progress steps as SaveImageTask.
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        int fileLength = connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(outputFile);

                        try {
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                // No progress to show when the server sends no length.
                                if (fileLength > 0) {
                                    publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } catch (IOException e) {
                            // A download that breaks off leaves no partial file for a later tap
                            // to take as the whole image.
                            outputFile.delete();
                            throw e;
                        } finally {
                            output.close();
                            input.close();
                        }

                        String[] path1 = {outputFile.toString()};
                        MediaScannerConnection.scanFile(SlideImageActivity.this, path1, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                        // The dialog closes before the share chooser opens.
                        progressDialog.dismiss();

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(share, "Share Image"));
                    }

                } catch (Exception e) {
                    // A failed download or share is only logged; the dialog closes and the user
                    // sees nothing else.
                    Log.e("Error: ", e.getMessage());
                    progressDialog.dismiss();
                }

                // Always null; onShareFinished does not read the message.
                return null;
            }

            protected void updateProgress(String... progress) {
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }

            protected void onShareFinished(String message) {


                        // In free mode the AdMob interstitial shows if one is loaded, and
                        // AppConfig.pageIndex grows either way.
                        if(status.equals("free"))
                            showAdmobInterstitial();

            }
        }
    }
