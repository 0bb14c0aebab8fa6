/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

/** Ad settings. */
public class AdSettings {

    /** Adds a test device; ads that never load need none. */
    public static void addTestDevice(String deviceHash) {
    }
}
