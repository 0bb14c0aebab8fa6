/*
 * Startup screen: loads the "noti" flag and the "color" int from the "setting" preferences into
 * AppConfig and starts loading an interstitial. After a five-second delay it computes
 * AppConfig.selectedPosition and moves on to MainActivity. MainActivity starts right away when no
 * ad is loaded, or from the dismiss callback once a shown ad is closed.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.data.AppConfig;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
    NetworkUtils screenHelper;
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        // When "noti" has never been saved, the flag defaults to true.
        AppConfig.darkMode = prefs.getBoolean("noti", true);
        Log.e("base", AppConfig.darkMode + "");

        // This int is used as the accent color when no "color" has been stored.
        AppConfig.accentColor=prefs.getInt("color",-13130321);

        setContentView(R.layout.splash);

        // Loading starts at once, so the ad has the whole five-second delay to arrive before
        // isAdLoaded() is checked.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();

        // The Handler is created on the main thread, so run() executes there and may start
        // activities and touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user left the splash screen before the delay ran out: stay closed.
                if (isFinishing()) {
                    return;
                }
                screenHelper = new NetworkUtils(SplashActivity.this);
                // 0 dp gives 0 px, so the result is half the screen width, e.g. 1080
                // becomes 540.
                AppConfig.selectedPosition = (int) ((screenHelper.getScreenWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, SplashActivity.this.getResources().getDisplayMetrics())
                        * 3.0f) / 2.0f);

                // If isAdLoaded() is true, show() is called and MainActivity starts only from the
                // onInterstitialDismissed() callback. Otherwise it starts at once. Either way this activity finishes.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    interstitialAd.loadAd();
                }

                // The listener is attached after show() has been called. Only onInterstitialDismissed() navigates.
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
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                        // Starts another ad load after navigation; the callback does nothing more
                        // with the result.
                        interstitialAd.loadAd();
                    }
                });

            }
        }, 5000);
    }
}
