/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the parameters of a consume, the purchase token.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * A new builder.
     */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        /**
         * Sets the purchase token.
         */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds the parameters.
         */
        public ConsumeParams a() {
            // Builds even with no token set, where Play Billing's build throws.
            return new ConsumeParams(purchaseToken);
        }
    }
}
