/*
 * Stand-in for the Google Mobile Ads SDK's request configuration: it keeps what is set.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final String maxAdContentRating;
    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder builder) {
        maxAdContentRating = builder.maxAdContentRating;
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        testDeviceIds = builder.testDeviceIds;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.maxAdContentRating = maxAdContentRating;
        builder.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        builder.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        builder.testDeviceIds = testDeviceIds;
        return builder;
    }

    public static class Builder {
        private String maxAdContentRating = null;
        private int tagForChildDirectedTreatment = -1;
        private int tagForUnderAgeOfConsent = -1;
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        /**
         * Sets the child-directed treatment tag.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            // Any int is kept here; the SDK's builder ignores values other than its defined tag
            // constants.
            tagForChildDirectedTreatment = tag;
            return this;
        }

        /**
         * Sets the under-age-of-consent tag.
         */
        public Builder setTagForUnderAgeOfConsent(int tag) {
            // Unchecked here too, unlike the SDK.
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
