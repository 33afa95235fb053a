/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad. A load with an ad unit id succeeds, an
 * empty or missing one fails; a shown ad reports opened, the reward (the amount held here, 1
 * unless set), then closed. No network is used and nothing is drawn.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private static int rewardAmount = 1;
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        Log.d("Ads", "rewarded load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                    return;
                }
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) return;
        loaded = false;
        Log.d("Ads", "rewarded shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                // The reward is the one static amount for every ad, granted without watching; in
                // the SDK it comes from the ad unit's settings.
                callback.onUserEarnedReward(new RewardItem(rewardAmount));
                callback.onRewardedAdClosed();
            }
        });
    }
}
