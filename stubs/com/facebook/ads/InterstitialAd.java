/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

import android.content.Context;

/** An interstitial. Nothing ever loads, so it is never shown. */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Loads the ad; the listener, if one is set, hears that none is there. */
    public void loadAd() {
        if (listener != null) {
            // Reports no fill at once without any request, unlike the SDK, which reports later.
            listener.onError(this, new AdError("No fill for " + placementId));
        }
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad; there is none to show. */
    public boolean show() {
        return false;
    }
}
