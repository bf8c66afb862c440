// Stand-in for Google's ad SDK, which no registry here serves: no ad is fetched or drawn. loadAd tells the
// listener, on the main thread once the caller has set it, that the ad loaded; show tells it that the ad
// opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    /**
     * Fires opened then closed at once; the SDK shows the ad between.
     */
    public void show() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
