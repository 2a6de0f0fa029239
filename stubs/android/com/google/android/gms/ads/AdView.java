// Stand-in for Google Mobile Ads (an ad service): an empty banner that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Skips the SDK's check that size and unit ID are set.
     */
    public void loadAd(AdRequest request) {
    }
}
