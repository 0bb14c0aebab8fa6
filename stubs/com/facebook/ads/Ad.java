/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

public interface Ad {
}
