/*
 * Holds the rewarded ad and its load state, and serves as its show callback. LoadAd gets the
 * consent status, then queues a "Rewarded" task on Admob.adsLoader that builds a request and
 * starts the load. Every path marks that task completed, except a started load, whose load
 * callbacks mark it. A failed load, a failed show or a close creates a new RewardedAd. A failed
 * load retries through scheduleLoad on the Config handler after up to 61 seconds. Reward and close
 * events go to native code on the GL thread.
 */
package com.bratetro.utility.ads;

import android.app.Activity;

import com.bratetro.utility.Config;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.ConsentHandlerCompletion;
import com.bratetro.utility.Helper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;
import java.util.Date;

class AdmobRewardedVideoListener extends RewardedAdCallback {
    // properties
    static final int STATE_IDLE = 0;
    /**
     * buildAdRequest starts a load only from IDLE, so a load in flight or already finished is not
     * repeated until createAd resets the state.
     */
    static final int STATE_LOADING = 2;
    static final int STATE_LOADED = 1;

    // members
    boolean loadRequested = false;
    RewardedAd rewardedAd;
    String adUnitId = null;
    int state = STATE_IDLE;
    /**
     * The load posted by scheduleLoad, kept so removeRunnable can cancel it.
     */
    Runnable pendingLoad = null;

    /**
     * Set when an ad closes. scheduleLoad limits its delay to what is left of a 61-second window
     * from this time.
     */
    Date lastClosedTime = null;
    Boolean designedForFamily = false;

    public void onRewardedAdLoaded() {
        Admob.adsLoader.markCompleted("Rewarded");
        synchronized (this) {
            state = STATE_LOADED;
        }
    }

    /**
     * Replaces the failed ad with a new one reset to IDLE, then frees the queue entry and
     * schedules a delayed retry.
     */
    public void onRewardedAdFailedToLoad(LoadAdError error) {
        synchronized (this) {
            createAd(Config.getActivity());
        }
        Admob.adsLoader.markCompleted("Rewarded");
        synchronized (this) {
            scheduleLoad(true);
        }
    }

    /**
     * A new ad object is created and loaded right away, and the close time is kept for the delay
     * in scheduleLoad.
     */
    @Override
    public void onRewardedAdClosed() {
        synchronized (this) {
            createAd(Config.getActivity());
            lastClosedTime = Calendar.getInstance().getTime();
            Helper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Admob.native_rewardedCloseCallback();
                }
            });
        }

        LoadAd();
    }

    @Override
    public void onRewardedAdOpened() {
    }

    @Override
    public void onRewardedAdFailedToShow(AdError adError) {
        synchronized (this) {
            createAd(Config.getActivity());
        }
    }

    @Override
    public void onUserEarnedReward(final RewardItem rewardItem) {
        Helper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Admob.native_rewardedCallback(rewardItem.getAmount());
            }
        });
    }

    /**
     * Records that a load is wanted even when none can start, so the init completion and onResume
     * replay it. Returns null before the SDK is initialized, when the ad is already loaded, or
     * when the state is not IDLE. Otherwise it cancels any scheduled retry and moves to LOADING.
     */
    private AdRequest buildAdRequest(int consentStatus, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
        synchronized (this) {
            loadRequested = true;
            // wait until initialization
            if (Admob.AdsMobileInitilized != 1) {
                return null;
            }
            if (rewardedAd == null) {
                createAd(Config.getActivity());
            }
            if ((rewardedAd != null) && (!rewardedAd.isLoaded())) {
                removeRunnable();
                if (state != STATE_IDLE) {
                    return null;
                }
                state = STATE_LOADING;
                return Admob.getAdRequest(designedForFamily, consentStatus, Admob.REWARDED_REQUEST);
            }
        }
        return null;
    }

    /**
     * Repeated calls queue repeated tasks, but the state check in buildAdRequest lets only the
     * first one start a load.
     */
    public void LoadAd() {
        AdmobRewardedVideoListener core = this;
        ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(final int consentStatus, final boolean tagForUnderAgeOfConsent, final boolean requestAgeGDPRConsent) {
            Admob.adsLoader.AddQueue("Rewarded", new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequest request = core.buildAdRequest(consentStatus, tagForUnderAgeOfConsent, requestAgeGDPRConsent);
                        if (request != null) {
                            RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
                                @Override
                                public void onRewardedAdFailedToLoad(LoadAdError error) {
                                    core.onRewardedAdFailedToLoad(error);
                                }

                                @Override
                                public void onRewardedAdLoaded() {
                                    core.onRewardedAdLoaded();
                                }
                            };

                            core.rewardedAd.loadAd(request, rewardedLoadCallback);
                        } else {
                            Admob.adsLoader.markCompleted("Rewarded");
                        }
                    } catch (Throwable ex) {
                        Admob.adsLoader.markCompleted("Rewarded");
                    }
                }
            });
        }
        }, "Rewarded");
    }

    /**
     * The delay is 61 s when withDelay is set and 0 otherwise, but a recent close overrides it.
     * For example, a close 20 s ago gives min(61000, 61000 − 20000) = 41000 ms even when withDelay
     * is false. Once the window has passed (delay ≤ 0), the base delay applies and lastClosedTime
     * is cleared. Nothing is scheduled if there is no handler.
     */
    void scheduleLoad(final boolean withDelay) {
        removeRunnable();
        if (Config.getHandler() != null) {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    AdmobRewardedVideoListener.this.LoadAd();
                }
            };

            long delay = withDelay ? 61 * 1000 : 0;
            if (lastClosedTime != null) {
                Date now = Calendar.getInstance().getTime();

                delay = Math.min(61 * 1000, 61 * 1000 - (now.getTime() - lastClosedTime.getTime()));

                if (delay <= 0) {
                    delay = withDelay ? 61 * 1000 : 0;
                    lastClosedTime = null;
                }
            }
            Config.getHandler().postDelayed(pendingLoad, delay);
        }
    }

    /**
     * The argument only guards against null, and the ad is built from Config.getActivity().
     * Resetting to IDLE lets buildAdRequest start a new load.
     */
    public void createAd(Activity Activity) {
        if (Activity == null) {
            return;
        }

        state = STATE_IDLE;

        // Use an activity context to get the rewarded video instance.
        rewardedAd = new RewardedAd(Config.getActivity(), adUnitId);
    }

    /**
     * Cancels the posted load if there is one and clears the reference. Errors are printed, not
     * thrown.
     */
    public void removeRunnable() {
        final AdmobRewardedVideoListener core = this;
        try {
            if ((Config.getHandler() != null)) {
                if (core.pendingLoad != null) {
                    Config.getHandler().removeCallbacks(core.pendingLoad);
                }
            }
            core.pendingLoad = null;
        } catch ( Throwable er ) {
            er.printStackTrace();
        }
    }

    /**
     * Schedules an immediate load, which is still subject to the post-close delay in scheduleLoad.
     */
    public void runRunnable() {
        scheduleLoad(false);

    }
}
