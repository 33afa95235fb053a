/*
 * Stand-in for the Google Mobile Ads SDK's banner view, the base of AdView. A load
 * with an ad unit id fills the view with one solid colour as the placeholder ad and calls back
 * loaded; an empty or missing id fails the load. No network is used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class BaseAdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean loading = false;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a load is running.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Loads an ad for the request.
     */
    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner load " + adUnitId + " " + request);
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // A missing or empty id reports a failed load through the listener here, while the
                // SDK's AdView throws IllegalStateException from loadAd when the ad unit id or
                // size is unset.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                    return;
                }
                setBackgroundColor(Color.rgb(240, 200, 40));
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /**
     * Only logs; the SDK's pause also stops the banner's refresh.
     */
    public void pause() {
        Log.d("Ads", "banner paused");
    }

    public void resume() {
        Log.d("Ads", "banner resumed");
    }

    public void destroy() {
        listener = null;
        Log.d("Ads", "banner destroyed");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize == null ? 0 : adSize.getWidthInPixels(getContext());
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
