/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the parameters of an acknowledgement, the purchase token.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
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
        public AcknowledgePurchaseParams a() {
            // Builds even with no token set, where Play Billing's build throws; the store then
            // answers ITEM_NOT_OWNED.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
