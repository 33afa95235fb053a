/*
 * Keeps one interstitial ad loaded, using a small state machine and a consent-gated load queue.
 * LoadAd waits for consent, then queues an "Interstitial" job on Admob.adsLoader that calls
 * buildAdRequest and starts the load; every outcome, including a null request or a throw, marks
 * that queue entry completed. A close replaces the ad and reloads at once, while a failed load
 * replaces it and schedules a retry through scheduleLoad on Config's handler, timed from the last
 * close. The callbacks and buildAdRequest take this object's lock before touching state.
 */
package com.bratetro.utility.ads;

import android.app.Activity;

import com.bratetro.utility.Config;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.ConsentHandlerCompletion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.Calendar;
import java.util.Date;

class InterstitialListener extends AdListener {
    /**
     * Left at the default 0; state moves IDLE to REQUESTED in buildAdRequest, to LOADED in
     * onAdLoaded, and back to IDLE whenever createAd makes a fresh ad.
     */
    static int STATE_IDLE;
    static int STATE_LOADED = 1;
    static int STATE_REQUESTED = 2;
    InterstitialAd interstitialAd;
    boolean loadRequested = false;
    int state = STATE_IDLE;
    String adUnitId;
    Runnable loadRunnable = null;
    Date lastCloseTime = null;
    Boolean designedForFamily = false;
    
    final AdRequest buildAdRequest(final int state, final boolean tagForUnderAgeOfConsent, final boolean requestAgeGDPRConsent){
        synchronized (this){
            loadRequested = true;
            if (Admob.AdsMobileInitilized != 1) {
                return null;
            }

            if(interstitialAd == null) {
                createAd(Config.getActivity());
            }

            // Only an idle ad yields a request: a REQUESTED or LOADED ad returns null, so LoadAd
            // calls made while a load is in flight or an ad is ready just complete their queue
            // entry.
            if (interstitialAd!= null && !interstitialAd.isLoading()) {
                // Cancels any delayed retry posted by scheduleLoad, even when no request follows.
                removeRunnable();

                if(this.state == STATE_IDLE) {
                    this.state = STATE_REQUESTED;

                    return Admob.getAdRequest(designedForFamily, state, Admob.INTERSTITIAL_REQUEST);
                }
            }
        }

        return null;
    }

    void scheduleLoad(boolean isClosed){
        removeRunnable();
        if(Config.getHandler() != null) {
            loadRunnable = new Runnable() {
                @Override
                public void run() {
                    LoadAd();
                }
            };
            // Base wait of 61 seconds used when a retry must be delayed.
            long delayMillis = 1000*61;

            if (lastCloseTime != null) {
                // The wait is what remains of 61 s since the last close; Math.min caps it at 61 s
                // if the close time lies after now. Example: a close 20 s ago gives 61000 - 20000
                // = 41000 ms.
                long remaining = Math.min(delayMillis, delayMillis - (Calendar.getInstance().getTime().getTime() - lastCloseTime.getTime()));
                // Once 61 s have passed the close time is dropped; a retry after a failure
                // (isClosed true) still waits the full 61 s, while a call from runRunnable loads
                // at once.
                if(remaining <= 0){
                    if (!isClosed) {
                        delayMillis = 0;
                    }
                    lastCloseTime = null;
                } else {
                    delayMillis = remaining;
                }
            } else if (!isClosed) {//if start loading after activation of application
                delayMillis = 0;
            }

            Config.getHandler().postDelayed(loadRunnable, delayMillis);
        }
    }

    public void LoadAd() {
        final InterstitialListener listener = this;
        ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(final int state, final boolean tagForUnderAgeOfConsent, final boolean requestAgeGDPRConsent) {
                Admob.adsLoader.AddQueue("Interstitial", new Runnable(){
                    @Override
                    public void run() {
                        try{
                            AdRequest adRequest = listener.buildAdRequest(state, tagForUnderAgeOfConsent, requestAgeGDPRConsent);

                            if(adRequest != null) {
                                // Set on each load because createAd builds a new ad object without
                                // a listener.
                                listener.interstitialAd.setAdListener(InterstitialListener.this);
                                listener.interstitialAd.loadAd(adRequest);
                            }else{
                                Admob.adsLoader.markCompleted("Interstitial");
                            }
                        }catch(Throwable err){
                            Admob.adsLoader.markCompleted("Interstitial");
                        }
                    }
                });
            }
        }, "Interstitial");
    }

    public void createAd(Activity activity) {
        if(activity == null){
            return;
        }
        state = STATE_IDLE;
        interstitialAd = new InterstitialAd(Config.getActivity());
        interstitialAd.setAdUnitId(adUnitId);
    }

    @Override
    public void onAdClosed() {
        synchronized (this) {
            // The shown ad is replaced by a fresh idle one and the close time recorded, which
            // delays a later failure retry in scheduleLoad; LoadAd then runs outside the lock.
            createAd(Config.getActivity());
            lastCloseTime = Calendar.getInstance().getTime();
        }

        LoadAd();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        synchronized (this) {
            // Replacing the ad resets state to IDLE so the retry can build a request; the queue
            // entry is completed before that retry is scheduled.
            createAd(Config.getActivity());
        }

        Admob.adsLoader.markCompleted("Interstitial");

        synchronized (this) {
            scheduleLoad(true);
        }
    }

    @Override
    public void onAdLoaded() {
        Admob.adsLoader.markCompleted("Interstitial");

        synchronized (this) {
            state = STATE_LOADED;
        }
    }

    @Override
    public void onAdOpened() {
    }

    public void removeRunnable(){
        try {
            if(Config.getHandler() != null){
                if(loadRunnable != null){
                    Config.getHandler().removeCallbacks(loadRunnable);
                }
            }
            loadRunnable = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void runRunnable(){
        // With isClosed false and no recent close, the load is posted with no delay.
        scheduleLoad(false);
    }
}
