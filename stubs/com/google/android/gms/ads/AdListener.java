/*
 * Stand-in for the ad SDK's AdListener (not the real SDK), with the two callbacks the app
 * overrides. The stand-in serves no ads, so it never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
