/*
 * Stand-in for the Google Mobile Ads SDK's reward: the amount earned.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Holds no reward type here, unlike the SDK's RewardItem with getType.
 */
public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
