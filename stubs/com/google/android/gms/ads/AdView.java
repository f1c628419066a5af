/*
 * Stand-in for the ad SDK's banner view (not the real SDK): an empty View that layouts hold.
 * loadAd takes the request and shows nothing, since the stand-in serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
