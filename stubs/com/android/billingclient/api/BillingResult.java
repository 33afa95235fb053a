/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the result of a store call, its response code.
 */
package com.android.billingclient.api;

/**
 * Holds only the code; Play Billing's result also carries a debug message.
 */
public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The response code: 0 OK, 1 user cancelled, 7 already owned, 8 not owned, -1 disconnected.
     */
    public int a() {
        return responseCode;
    }
}
