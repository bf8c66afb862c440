// Stand-in for Google's ad SDK, which no registry here serves: the key under which an ad request takes its
// AdMob extras (npa).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
