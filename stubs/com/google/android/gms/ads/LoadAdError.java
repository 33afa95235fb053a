/*
 * Stand-in for the Google Mobile Ads SDK's load error.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * The error of a load whose ad unit id is empty or missing, as the stand-in ads answer it.
     */
    public static LoadAdError missingAdUnitId() {
        return new LoadAdError(1, "Missing ad unit id");
    }
}
