/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the parameters of a product query, the SKUs and their type.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /**
     * A new builder.
     */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Builds the parameters.
         */
        public SkuDetailsParams a() {
            // Builds without a type, where Play Billing's build throws; the store then matches no
            // product.
            return new SkuDetailsParams(skus, type);
        }
    }
}
