/*
 * Shows a page of three cross-promotion banners. For users whose stored status is "free", it also
 * requests an AdMob interstitial and a Facebook Audience Network native ad. Each banner image is
 * loaded with Glide; when tapped, it opens a dialog whose confirm button launches a Google Play
 * page through an ACTION_VIEW intent if a network is connected, or shows a centred toast
 * otherwise. The native ad is requested in onCreateView, but its views are inflated only after the
 * ad loads, into the same adContainer view whose visibility the status check controls.
 */
package app.forest.lordhanumanhdwallpaper.lordhanumanwallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.forest.lordhanumanhdwallpaper.R;
import app.forest.lordhanumanhdwallpaper.data.NetworkUtils;
import app.forest.lordhanumanhdwallpaper.data.WallpaperDatabase;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {
    /**
     * Kept in a field because the load listener reads its title, body, icon and call-to-action
     * after loading completes.
     */
    private NativeAd nativeAd;
    InterstitialAd interstitialAd;
    Boolean adShown = false;

    /**
     * Both containers are found by R.id.adContainer, bannerContainer in onCreateView and
     * nativeAdContainer inside onAdLoaded, so they refer to the same layout view.
     */
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    WallpaperDatabase wallpaperDb;
    LinearLayout bannerContainer;

    /**
     * Creates a new AdMob interstitial each time onCreateView runs with the free status, replacing
     * the earlier field value, and starts loading it with a default request.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

    }

    /**
     * Requests a native ad. Its views are built only inside the listener's onAdLoaded method. The other
     * callbacks are empty, so on error nothing is added to the layout.
     */
    private void loadNativeAd() {


        nativeAd = new NativeAd(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad may arrive after the user has left this page: then there is no view to
                // fill.
                if (getView() == null) {
                    return;
                }

                nativeAdContainer = (LinearLayout) getView().findViewById(R.id.adContainer);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated with attachToRoot false so the returned view is the ad layout's own
                // root, which is then added to the container explicitly.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.item_facebook_native_ad, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);


                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


                // The SDK helper fetches and sets the icon, while the media view is bound to the
                // ad object itself rather than to an image URL.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(nativeAd);

                // Looked up from the whole fragment view, which by now also contains the
                // just-added ad layout, so this id may be in either layout.
                LinearLayout adChoicesContainer = (LinearLayout) getView().findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are clickable
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Ties the ad to the whole container for interaction, while taps count only on the
                // listed views.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);


            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {


            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();


    }


    /**
     * Concatenating with an empty string turns a null message into the text "null" instead of
     * failing. The toast is centred on screen with no offset.
     */
    public static void showToast(Context context, String str) {
        Toast makeText = Toast.makeText(context, "" + str, Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. When there is no active network
     * the call returns null, which counts as unavailable, just like a network that exists but is
     * not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View inflate = layoutInflater.inflate(R.layout.fragment_more, viewGroup, false);

        // Registers the device hash as a test device with the Facebook ads SDK. This runs on every
        // view creation, whatever the status.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        wallpaperDb = new WallpaperDatabase(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences("lordhanumanwallpaper", Context.MODE_PRIVATE);
        String status = preferences.getString("status", "free");

        bannerContainer = (LinearLayout) inflate.findViewById(R.id.adContainer);
        // Hidden by default and shown only for the free status. For any other status the container
        // stays hidden and no native ad is requested.
        bannerContainer.setVisibility(View.GONE);
        if (status.equals("free")) {
            loadInterstitialAd();
            loadNativeAd();
            bannerContainer.setVisibility(View.VISIBLE);
        }

        ImageView ad1 = (ImageView) inflate.findViewById(R.id.ad1);
        ImageView ad2 = (ImageView) inflate.findViewById(R.id.ad2);
        ImageView ad3 = (ImageView) inflate.findViewById(R.id.ad3);

        // DiskCacheStrategy.ALL caches both the downloaded and the resized image. thumbnail(0.1f)
        // first shows a tenth-size version while the full image loads, and centerCrop fills the
        // ImageView.
        Glide.with(getActivity())
                .load("http://promo.example/android_stuff/poster_maker/ad/banner1.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f).centerCrop()
                .into(ad1);


        Glide.with(getActivity())
                .load("http://promo.example/android_stuff/poster_maker/ad/banner2.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f).centerCrop()
                .into(ad2);

        Glide.with(getActivity())
                .load("http://promo.example/android_stuff/poster_maker/ad/banner3.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f).centerCrop()
                .into(ad3);




        // The three banners use the same dialog layout and flow and differ only in title and store
        // URL. The dialog is cancelable, so the back key also closes it.
        ad1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getActivity(), R.style.ios_dialog_style);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.ios_dowload_app);
                ((TextView) dialog.findViewById(R.id.txtTitle)).setText("Resume Maker");
                ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked at tap time, not when the dialog opened. In both
                        // branches the dialog is dismissed afterwards.
                        if (isNetworkAvailable(getActivity())) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=app.resumebuildermaker.resumemakerfreecvmakertemplatesbuilder")));

                        } else {
                            showToast(getActivity(), "Check your internet connection");
                        }
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.no)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        ad2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getActivity(), R.style.ios_dialog_style);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.ios_dowload_app);
                ((TextView) dialog.findViewById(R.id.txtTitle)).setText("Video Status");
                ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable(getActivity())) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=app.videosongstatus.lyricalvideos")));

                        } else {
                            showToast(getActivity(), "Check your internet connection");
                        }
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.no)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        ad3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getActivity(), R.style.ios_dialog_style);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.ios_dowload_app);
                ((TextView) dialog.findViewById(R.id.txtTitle)).setText("Business Card Maker");
                ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable(getActivity())) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=app.businesscardmaker.visitingcardcreator")));

                        } else {
                            showToast(getActivity(), "Check your internet connection");
                        }
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.no)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        NetworkUtils.isNetworkConnected(getActivity());

        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView creates another WallpaperDatabase and stores it in this same field.
        this.wallpaperDb = new WallpaperDatabase(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
