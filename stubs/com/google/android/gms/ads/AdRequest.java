/*
 * Stand-in for Google Mobile Ads, which cannot be had here: only the members the app calls. No ad
 * is ever loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
