/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: a purchase, read from its JSON, with the
 * signature over that JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
        acknowledged = json.optBoolean("acknowledged");
    }

    /**
     * The developer payload.
     */
    public String a() {
        return json.optString("developerPayload");
    }

    /**
     * The order id.
     */
    public String b() {
        return json.optString("orderId");
    }

    /**
     * The original JSON.
     */
    public String c() {
        return originalJson;
    }

    /**
     * The package name.
     */
    public String d() {
        return json.optString("packageName");
    }

    /**
     * The purchase state: 1 purchased, 2 pending.
     */
    public int e() {
        // Gives the raw JSON value, 0 when absent; Play Billing reports pending (2) for a stored 4
        // and purchased (1) for anything else.
        return json.optInt("purchaseState");
    }

    /**
     * The purchase time in milliseconds.
     */
    public long f() {
        return json.optLong("purchaseTime");
    }

    /**
     * The purchase token.
     */
    public String g() {
        return json.optString("purchaseToken");
    }

    /**
     * The signature.
     */
    public String h() {
        return signature;
    }

    /**
     * The SKU.
     */
    public String i() {
        return json.optString("productId");
    }

    /**
     * Whether the purchase is acknowledged.
     */
    public boolean j() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase " + originalJson;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        /**
         * The purchases.
         */
        public List<Purchase> b() {
            return purchases;
        }

        /**
         * The response code.
         */
        public int c() {
            return billingResult.a();
        }
    }
}
