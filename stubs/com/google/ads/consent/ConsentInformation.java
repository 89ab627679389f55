package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the consent SDK's ConsentInformation, which no open registry serves. It asks no
 * server where the user is, so the location is unknown, and it keeps the status it is given.
 */
public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Fixed true here; the SDK answers from the location requestConsentInfoUpdate finds.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
