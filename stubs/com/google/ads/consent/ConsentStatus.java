// Stand-in for the consent SDK's status; the stand-in knows no user's consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN
}
