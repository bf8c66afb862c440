// Stand-in for Google's ad SDK, which no registry here serves: a plain view that takes a banner's unit id,
// size and request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing here, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
