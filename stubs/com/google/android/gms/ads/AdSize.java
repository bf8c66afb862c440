// Stand-in for Google's ad SDK, which no registry here serves: it serves no ads, it only lets the app's ad code run.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
