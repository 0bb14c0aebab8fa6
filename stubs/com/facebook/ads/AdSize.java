/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

public class AdSize {

    /** The standard banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    /**
     * Holds no width or height, unlike the SDK's sizes.
     */
    private AdSize() {
    }
}
