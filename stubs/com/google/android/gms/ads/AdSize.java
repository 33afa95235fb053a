/*
 * Stand-in for the Google Mobile Ads SDK's ad size.
 * getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp) gives the anchored adaptive
 * size: the full width, with a height of 50 dp per 320 dp of width, kept within 50..90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, Math.max(50, Math.min(90, widthDp * 50 / 320)));
    }

    public int getWidthInPixels(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
