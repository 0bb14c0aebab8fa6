/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
 * app calls. No ad is ever loaded.
 */
package com.facebook.ads;

public interface AdListener {

    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
