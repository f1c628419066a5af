/*
 * Stand-in for the ad SDK's start-up entry (not the real SDK): there is no ad service to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
