/*
 * Stand-in for Google Mobile Ads, which cannot be had here: only the members the app calls. No ad
 * is ever loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
