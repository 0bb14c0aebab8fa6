/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
