/*
 * Stand-in for the Google consent SDK (com.google.ads.consent), a consent service that is not
 * rebuilt here: an ad technology provider, its name and its privacy policy link.
 */
package com.google.ads.consent;

/**
 * Carries no id, unlike the consent SDK's provider.
 */
public class AdProvider {
    private final String name;
    private final String privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * The provider's name.
     */
    public String b() {
        return name;
    }

    /**
     * The provider's privacy policy link.
     */
    public String c() {
        return privacyPolicyUrl;
    }
}
