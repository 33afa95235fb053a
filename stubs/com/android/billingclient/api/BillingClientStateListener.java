/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the listener of a connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
