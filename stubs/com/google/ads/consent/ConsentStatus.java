package com.google.ads.consent;

/** Stand-in for the consent SDK's ConsentStatus, which no open registry serves. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
