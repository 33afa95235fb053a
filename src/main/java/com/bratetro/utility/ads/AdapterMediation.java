/*
 * Mediation layer that does nothing. GetMediationBundle hands back the same builder unchanged, and
 * every lifecycle hook is empty. onBackPressed always returns false, so it never takes a back
 * press.
 */
package com.bratetro.utility.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

/**
 * Hooks for mediation networks. No mediation network is bundled, so requests go out as built
 * and there is nothing to forward the lifecycle to.
 */
class AdapterMediation {
    /**
     * The consent arguments are accepted and not stored.
     */
    AdapterMediation(Activity activity, int consentStatus, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
    }

    /**
     * requestType is one of Admob's *_REQUEST constants.
     */
    AdRequest.Builder GetMediationBundle(AdRequest.Builder builder, int requestType) {
        return builder;
    }

    void onPause() {
    }

    void onResume() {
    }

    void onStart() {
    }

    void onStop() {
    }

    void onDestroy() {
    }

    boolean onBackPressed() {
        return false;
    }
}
