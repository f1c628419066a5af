/*
 * Stand-in for the ad SDK's interstitial (not the real SDK): a(String) sets the ad unit,
 * a(AdRequest) loads, a() shows, a(AdListener) sets the listener. The stand-in serves no ads:
 * nothing is ever loaded, so showing does nothing and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(AdRequest request) {
    }

    public void a() {
    }

    public void a(AdListener listener) {
    }
}
