/*
 * Stand-in for the Google Mobile Ads SDK's AdView: the banner view h.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends h {
    public AdView(Context context) {
        super(context);
    }
}
