// Stand-in for the consent SDK: with no server to place the user, the status is unknown and the
// location counts as unknown, so the app offers its policy screen.
package com.google.ads.consent;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public void addTestDevice(String deviceId) {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        MobileAds.post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
