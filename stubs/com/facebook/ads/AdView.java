/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner. Loading always fails: the listener hears its error. */
public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Fails at once on the caller's thread, where the SDK would first request an ad.
            listener.onError(this, new AdError("No fill for " + placementId));
        }
    }
}
