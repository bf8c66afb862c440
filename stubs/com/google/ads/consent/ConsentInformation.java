// Stand-in for Google's ad-consent SDK, which no registry here serves. No consent server is asked: an update
// answers with an unknown status, or fails where a publisher id is empty, and with no location service here
// the request's location is unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (publisherId == null || publisherId.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
                return;
            }
        }
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    /**
     * Fixed true here; the SDK takes it from the last update.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
