// Stand-in for Google's ad-consent SDK, which no registry here serves.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
