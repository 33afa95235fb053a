/*
 * Callback passed to ConsentHandler.updateConsent together with a name; ConsentTest expects each
 * registered name to be called once.
 */
package com.bratetro.utility;

/**
 * Told once a consent result can be reported: the consent status (ConsentHandler.CONSENT_*),
 * whether the user is tagged under the age of consent, and whether GDPR applies.
 */
public interface ConsentHandlerCompletion {
    void onGettingConsentStatus(int consent, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent);
}
