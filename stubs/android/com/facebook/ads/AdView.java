// Stand-in for the Facebook Audience Network SDK (an ad service): an empty banner that loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * The listener is ignored; the SDK calls it on load or error.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
