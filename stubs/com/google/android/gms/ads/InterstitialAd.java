/*
 * Stand-in for the ad SDK's interstitial (not the real SDK). The stand-in serves no ads: nothing
 * is ever loaded, so showing does nothing and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
