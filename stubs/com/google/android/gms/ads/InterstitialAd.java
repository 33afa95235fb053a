/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad. A load with an ad unit id succeeds,
 * an empty or missing one fails; a shown ad reports opened, then closed. No network is used and
 * nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading = false;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Whether a load is running.
     */
    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "interstitial load " + adUnitId + " " + request);
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // Fails through the listener here, while the SDK throws IllegalStateException from
                // loadAd without an ad unit id.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                    return;
                }
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.d("Ads", "interstitial shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Closed follows opened at once with nothing shown; the SDK waits for the user to
                // dismiss the ad.
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
