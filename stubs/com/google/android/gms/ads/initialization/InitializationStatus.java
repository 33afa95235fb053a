/*
 * Stand-in for the Google Mobile Ads SDK's initialization status, handed to the completion.
 */
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's status maps each adapter to its state.
 */
public class InitializationStatus {
}
