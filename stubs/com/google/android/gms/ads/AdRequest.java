/*
 * Stand-in for the ad SDK's AdRequest (not the real SDK): the ad service is not rebuilt here.
 * It carries no targeting; the stand-in serves no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
