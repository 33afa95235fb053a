/*
 * Drives a Google Mobile Ads banner, interstitial and rewarded ad through static entry points,
 * many of which post their work to the activity's UI thread and return 0. admobInit first clears
 * earlier state and forwards consent events to native methods. It then stores the ad unit ids.
 * Once ConsentHandler reports a status, it initializes MobileAds one time through the adsLoader
 * queue. The completion listener creates the three ad objects and replays loads that were asked
 * for earlier. Shared static listener objects hold the state for each format, and most accesses
 * lock the listener itself. getAdRequest builds requests with family, non-personalized and
 * mediation extras.
 */
package com.bratetro.utility.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratetro.utility.Config;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.ConsentHandlerCompletion;
import com.bratetro.utility.Helper;
import com.bratetro.utility.Utility;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class Admob {
    /**
     * The value moves to 0 when the consent completion starts initialization and to 1 in the
     * MobileAds completion listener. Only -1 starts initialization. While it is 0, a repeated
     * admobInit does nothing more, and at 1 it only recreates the ad objects.
     */
    static int AdsMobileInitilized = -1; // -1 not initialized, 0 - initializing, 1 - completed
    /**
     * Tasks are queued here by name ("AmobInitialize", "Rewarded"), and the code here calls
     * markCompleted with the same name when a task's work ends.
     */
    static AdsQueueLoader adsLoader = new AdsQueueLoader();
    /**
     * This is rebuilt on every consent result in admobInit and is null before the first one, so
     * getAdRequest and the lifecycle hooks skip mediation until then.
     */
    static AdapterMediation adapterMediation = null;

    /**
     * Request type codes that getAdRequest passes to AdapterMediation.GetMediationBundle.
     */
    final static int BANNER_REQUEST = 0;
    final static int INTERSTITIAL_REQUEST = 1;
    final static int REWARDED_REQUEST = 2;

    // interstitial
    static InterstitialListener interstitial = new InterstitialListener();

    // rewarded video
    static AdmobRewardedVideoListener video = new AdmobRewardedVideoListener();

    /**
     * The rewarded ad is created only on API 23 or later, when total memory is unknown (0 or less)
     * or above 1536 * 1024 (1572864) in the units of GetTotalMemory, and when a rewarded unit id
     * is set. A load asked for earlier is rescheduled at once.
     */
    private static void initRewardedVideo(Activity activity) {
        // old version of Android, do not use it
        if (Utility.getAndroidVersion() < 23) {
            return;
        }

        // not enough memory
        int memory = Utility.GetTotalMemory();
        if ((memory > 0) && memory <= 1536 * 1024) {
            return;
        }
        if (video.adUnitId == null || video.adUnitId.length() == 0) return;

            video.createAd(activity);
            if (video.loadRequested) {
                video.runRunnable();
            }
    }

    /**
     * This uses a lower memory floor, below 700 * 1024 (716800), and has no version or unit-id
     * check.
     */
    private static void initInterstitial(Activity activity) {
        // not enough memory
        int memory = Utility.GetTotalMemory();
        if ((memory > 0) && memory < 700 * 1024) {
            return;
        }

        interstitial.createAd(activity);

        //need to fire delay task for loading
        if (interstitial.loadRequested) {
            interstitial.runRunnable();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive size. For example,
     * 1080 px at density 2.625 is 411.43, which the cast truncates to 411 dp.
     */
    private static AdSize getFullWidthAdaptiveSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Banner state shared by the UI thread and callers. Its position, adRequested, loaded, adView
     * and bannerLayout decide what admob_show_impl does.
     */
    static BannerListener banner = new BannerListener();

    /**
     * Any nonzero value turns on the families flag for all three formats. getAdRequest adds the
     * families extra when a format passes that flag.
     */
    public static void admob_setDesignedForFamily(final int designedFamily) {
        boolean enabled = false;
        if (designedFamily != 0) {
            enabled = true;
        }
        synchronized (banner) {
            banner.designedForFamily = enabled;
        }
        synchronized (interstitial) {
            interstitial.designedForFamily = enabled;
        }
        synchronized (video) {
            video.designedForFamily = enabled;
        }
    }

    /**
     * Returns the cutout safe insets on API 28 and later, and only when the cutout has at least
     * one bounding rect. Otherwise, or when there is no activity, it returns an empty Rect, so
     * every banner margin becomes 0.
     */
    private static Rect getSafeArea() {
        Rect result = new Rect();
        if (Config.getActivity() == null) {
            return result;
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            DisplayCutout cutout = Config.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                if (rects != null && rects.size() != 0) {
                    result.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                }
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread, because admob_show posts it there. The banner is shown only after it
     * has loaded and a show was requested, and is hidden otherwise. The full-screen container is
     * added to the activity once and reused, and bringToFront keeps it above later content.
     */
    public static void admob_show_impl() {
        synchronized (banner) {
            if (banner.adView == null) return;

            if (banner.loaded && banner.adRequested) {


                try {


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    Rect safeArea = getSafeArea();
                    params.bottomMargin = safeArea.bottom;
                    params.topMargin = safeArea.top;
                    // Both side margins use the larger side inset, so the full-width banner stays
                    // centered. For example, insets left 0 and right 88 give 88 on each side.
                    params.leftMargin = Math.max(safeArea.left, safeArea.right);
                    params.rightMargin = Math.max(safeArea.left, safeArea.right);

                    // position is set by admob_move: 2 places the banner at the
                    // bottom, and any other value at the top.
                    if (banner.position == 2) {
                        // bottom
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                    } else {
                        // top
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    }


                    banner.adView.setLayoutParams(params);
                    banner.adView.setVisibility(View.VISIBLE);

                    // initBanner and onDestroy null this field, so a new container is added on the
                    // first show after each init.
                    if (banner.bannerLayout == null) {
                        banner.bannerLayout = new RelativeLayout(Config.getActivity());
                        Config.getActivity().addContentView(banner.bannerLayout,
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        banner.bannerLayout.addView(banner.adView);
                    }
                    banner.bannerLayout.bringToFront();
                    banner.adView.bringToFront();

                } catch (Throwable er) {
                }
            } else {
                admob_hide_imp();
            }
        }
    }

    /**
     * Builds a fresh AdView with the current unit id and adaptive size, with banner as its
     * listener. Clearing loaded makes admob_show_impl hide the banner until a load is reported.
     */
    private static void initBanner(Activity activity) {
        banner.bannerLayout = null;

        // create ad view
        AdSize adSize = getFullWidthAdaptiveSize(activity);
        banner.adView = new AdView(activity);

        banner.adView.setAdUnitId(banner.adUnitId);
        banner.adView.setAdSize(adSize);

        banner.adView.setAdListener(banner);

        banner.loaded = false;
    }

    /**
     * The value is kept in smartWidth and returned unchanged by admob_getFrameWidth.
     */
    public static void setSmartWidth(int width) {
        synchronized (banner) {
            banner.smartWidth = width;
        }
    }
    /**
     * The value is kept in smartHeight and returned unchanged by admob_getFrameHeight.
     */
    public static void setSmartHeight(int height) {
        synchronized (banner) {
            banner.smartHeight = height;
        }
    }



    /**
     * GONE removes the banner from layout, but the view and its container stay attached, so a
     * later show only has to make it visible again.
     */
    public static void admob_hide_imp() {
        synchronized (banner) {
            try {
                if (banner.adView != null) {
                    banner.adView.setVisibility(View.GONE);
                }
            } catch (Throwable er) {
            }
        }
    }

    /**
     * Calls onDestroy first to drop earlier ad objects, the mediation adapter, queued tasks and
     * consent state. It always returns 0, and the real setup happens asynchronously once
     * ConsentHandler reports a status.
     */
    public static int admobInit(final Activity activity,
                                final String appId, String bannerId, final String interestialId, String adsVideoId) {
        onDestroy(null);

        // Each consent event is sent to native code on the GL thread. Errors from the native call
        // are swallowed so the consent flow goes on.
        ConsentHandler.shared.onShown = new Runnable() {
            @Override
            public void run() {
                Helper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            native_consentShownCallback();
                        } catch (Throwable err) {
                        }
                    }
                });
            }
        };

        ConsentHandler.shared.onClosed = new Runnable() {
            @Override
            public void run() {
                Helper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            native_consentClosedCallback();
                        } catch (Throwable err) {
                        }
                    }
                });
            }
        };

        ConsentHandler.shared.onAccepted = new Runnable() {
            @Override
            public void run() {
                Helper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            native_consentAcceptedCallback();
                        } catch (Throwable err) {
                        }
                    }
                });
            }
        };

        ConsentHandler.shared.onRevoked = new Runnable() {
            @Override
            public void run() {
                Helper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            native_consentRevokedCallback();
                        } catch (Throwable err) {
                        }
                    }
                });
            }
        };

        // These are stored before updateConsent, so the consent callback and init listener see the
        // new ids. Setting position to 0 puts the banner back at the top.
        banner.adUnitId = bannerId;
        banner.position = 0;
        interstitial.adUnitId = interestialId;
        video.adUnitId = adsVideoId;

        ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(int status, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
                // A new mediation adapter is made on every consent result, even after
                // initialization, so it carries the latest status and age flags.
                adapterMediation = new AdapterMediation(activity, status, tagForUnderAgeOfConsent, requestAgeGDPRConsent);
                if (AdsMobileInitilized == -1) {
                    AdsMobileInitilized = 0;
                    RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
                    // A user under the age of consent also makes requests child-directed.
                    // Otherwise both tags are set to 0 explicitly.
                    if (tagForUnderAgeOfConsent) {
                        builder.setTagForUnderAgeOfConsent(1);
                        builder.setTagForChildDirectedTreatment(1);
                    } else {
                        builder.setTagForUnderAgeOfConsent(0);
                        builder.setTagForChildDirectedTreatment(0);
                    }

                    // Two fixed test device ids are registered in the request configuration that
                    // is applied before initialization.
                    List<String> testDevices = new ArrayList<>();
                    testDevices.add("560A13007F2472AAD63EB776D22780E8");
                    testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
                    builder.setTestDeviceIds(testDevices);
                    RequestConfiguration requestConfiguration = builder.build();
                    MobileAds.setRequestConfiguration(requestConfiguration);


                    // Initialization is a queued task. Helper.Pause runs first, then
                    // MobileAds.initialize is issued on the UI thread, and Helper.Resume follows
                    // right after the call without waiting for completion.
                    adsLoader.AddQueue("AmobInitialize", new Runnable() {
                        @Override
                        public void run() {
                            Helper.Pause(new Runnable() {
                                @Override
                                public void run() {
                                    Config.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                                                @Override
                                                public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                    // Setting 1 before the init calls lets their load
                                                    // paths, such as buildAdRequest, go ahead instead of
                                                    // returning null.
                                                    AdsMobileInitilized = 1;

                                                    // initiate ad
                                                    initBanner(activity);

                                                    initInterstitial(activity);

                                                    initRewardedVideo(activity);

                                                    // Loads requested while initialization was still
                                                    // running are replayed here, after the ad objects
                                                    // exist.
                                                    if (interstitial.loadRequested) {
                                                        interstitial.LoadAd();
                                                    }

                                                    if (banner.requestPending) {
                                                        banner.loadAd();
                                                    }

                                                    if (video.loadRequested) {
                                                        video.LoadAd();
                                                    }

                                                    // The initialization task is marked done only when
                                                    // the SDK reports completion, not when initialize is
                                                    // called.
                                                    adsLoader.markCompleted("AmobInitialize");
                                                }
                                            });

                                            Helper.Resume(null);
                                        }
                                    });
                                }
                            });
                        }
                    });

                } else if (AdsMobileInitilized == 1) {
                    // initialize other module
                    initBanner(activity);
                    // MobileAds is already initialized: only the three ad objects are recreated
                    // with the new ids, and configuration and initialize are skipped.
                    initInterstitial(activity);
                    initRewardedVideo(activity);
                }

            }
        }, "AdmobInit");

        return 0;
    }

    /**
     * designedForFamily adds only the families extra. statusConsent 1 adds "npa"="1". requestType
     * is one of the *_REQUEST constants and is passed to the mediation adapter.
     */
    public static AdRequest getAdRequest(boolean designedForFamily, int statusConsent, int requestType) {
        Bundle extras = new Bundle();
        if (designedForFamily) {
            extras.putBoolean("is_designed_for_families", true);
        }
        // status 1: non-personalized ads
        if (statusConsent == 1) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // The extras are attached for the AdMob adapter before mediation. The mediation adapter
        // may return a different builder, and that builder is the one that gets built.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        if (adapterMediation != null) {
            builder = adapterMediation.GetMediationBundle(builder, requestType);
        }
        return builder.build();
    }

    public static boolean onBackPressed() {
        // Returns false until the first consent result creates the mediation adapter, and the
        // adapter's answer after that.
        if (adapterMediation == null) return false;
        return adapterMediation.onBackPressed();
    }

    /**
     * Tears down in this order: mediation, queue, consent handler, then each ad under its own
     * lock. Listeners are cleared before references are dropped, and states go back to idle.
     * AdsMobileInitilized is not reset, so a later admobInit skips MobileAds.initialize.
     */
    public static void onDestroy(Context context) {
        if (adapterMediation != null) {
            adapterMediation.onDestroy();
        }



        adsLoader.onDestroy();

        ConsentHandler.shared.onDestroy();

        synchronized (banner) {
            if (banner.adView != null) {
                banner.adView.setAdListener(null);

                banner.adView.destroy();
                banner.adView = null;
            }
            if (banner.bannerLayout != null) {
                banner.bannerLayout.setVisibility(View.GONE);
                banner.bannerLayout = null;
            }
            banner.loaded = false;
        }

        synchronized (interstitial) {
            if (interstitial.interstitialAd != null) {
                interstitial.interstitialAd.setAdListener(null);
                interstitial.interstitialAd = null;
            }
            interstitial.state = InterstitialListener.STATE_IDLE;
        }
        synchronized (video) {
            if (video.rewardedAd != null) {
                video.rewardedAd = null;
            }
            video.state = AdmobRewardedVideoListener.STATE_IDLE;
        }
    }

    /**
     * Resumes the banner and restarts the interstitial and rewarded loads that onPause cancelled.
     */
    public static void onResume(Context activity) {
        if (adapterMediation != null) {
            adapterMediation.onResume();
        }

        synchronized (banner) {
            if (banner.adView != null) {
                banner.adView.resume();
            }
        }

        synchronized (interstitial) {
            if (interstitial.loadRequested) {
                interstitial.runRunnable();
            }
        }

        synchronized (video) {
            if (video.loadRequested) {
                video.runRunnable();
            }
        }
    }

    public static void onStart() {
        if (adapterMediation != null) {
            adapterMediation.onStart();
        }
    }

    public static void onStop() {
        if (adapterMediation != null) {
            adapterMediation.onStop();
        }
    }

    /**
     * Pauses the banner and cancels scheduled interstitial and rewarded loads. loadRequested stays
     * set, so onResume schedules them again.
     */
    public static void onPause(Context context) {
        if (adapterMediation != null) {
            adapterMediation.onPause();
        }

        synchronized (banner) {
            if (banner.adView != null) {
                banner.adView.pause();
            }
        }

        synchronized (interstitial) {
            interstitial.removeRunnable();
        }

        synchronized (video) {
            video.removeRunnable();
        }
    }

    public static int admob_getFrameWidth() {
        synchronized (banner) {
            try {
                return banner.smartWidth;
            } catch (Throwable er) {
                return 0;
            }
        }
    }

    public static int admob_getFrameHeight() {
        synchronized (banner) {
            try {
                return banner.smartHeight;
            } catch (Throwable er) {
                return 0;
            }
        }
    }

    /**
     * Computes the adaptive banner width in pixels from the current display, whether or not an ad
     * is loaded. It returns 0 on any error, such as a null activity.
     */
    public static int getFrameWidth(Activity activity) {
        synchronized (banner) {
            try {
                return getFullWidthAdaptiveSize(activity).getWidthInPixels(activity);
            } catch (Throwable er) {
                er.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Same as getFrameWidth but returns the adaptive height in pixels.
     */
    public static int getFrameHeight(Activity activity) {
        synchronized (banner) {
            try {
                return getFullWidthAdaptiveSize(activity).getHeightInPixels(activity);
            } catch (Throwable er) {
                er.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Only stores the position, which takes effect on the next admob_show_impl. A value of 2 means
     * bottom.
     */
    public static int admob_move(final int location) {
        synchronized (banner) {
            banner.position = location;
        }

        return 0;
    }

    /**
     * Sets adRequested before posting so the posted admob_show_impl sees it. If the banner has not
     * loaded yet, that call hides it instead.
     */
    public static int admob_show() {
        synchronized (banner) {
            banner.adRequested = true;
        }

        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                admob_show_impl();
            }
        });

        return 0;
    }

    /**
     * Clearing adRequested also stops a later admob_show_impl from showing the banner.
     */
    public static int admob_hide() {
        synchronized (banner) {
            banner.adRequested = false;
        }

        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                admob_hide_imp();
            }
        });
        return 0;
    }

    /**
     * Reloads the banner on the UI thread and leaves its visibility as it is.
     */
    public static int admob_refresh() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.loadAd();
            }
        });

        return 0;
    }

    /**
     * Ready only when an interstitial object exists and its state is STATE_LOADED.
     */
    public static boolean admob_interestial_isReady() {
        synchronized (interstitial) {
            try {
                if (interstitial.interstitialAd == null) return false;
                if (interstitial.state == InterstitialListener.STATE_LOADED) {
                    return true;
                }

            } catch (Throwable er) {
                return false;
            }

            return false;
        }
    }

    /**
     * Returns 0 when a show was posted and 1 when nothing is ready. The UI-thread task checks
     * again, because the ad may be replaced or cleared before it runs.
     */
    public static int admob_interestial_show() {
        if (admob_interestial_isReady()) {
            Config.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        if (interstitial.interstitialAd == null) {
                            return;
                        }
                if (interstitial.interstitialAd != null) {
                    if (interstitial.interstitialAd.isLoaded()) {
                        interstitial.interstitialAd.show();
                    }
                }
                }
            });
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Errors from loading are swallowed, and the method returns 0 before the load even starts.
     */
    public static int admob_interestial_preload() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitial.LoadAd();
                } catch (Throwable er) {

                }
            }
        });

        return 0;
    }

    /**
     * Reads state, which the load callback sets to STATE_LOADED and createAd resets to idle.
     */
    public static boolean admob_rewarded_isReady() {
        synchronized (video) {
            try {
                if (video.rewardedAd == null) return false;

            } catch (Throwable er) {
                return false;
            }

            if (video.state == AdmobRewardedVideoListener.STATE_LOADED) {
                return true;
            }
        }

        return false;
    }

    public static int admob_rewarded_preload() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (video != null) {
                        video.LoadAd();
                    }
                } catch (Throwable er) {

                }
            }
        });

        return 0;
    }

    /**
     * Always returns 0, even when nothing is shown. The reward and the close come back through the
     * listener's native callbacks.
     */
    public static int admob_rewarded_show() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Config.getActivity() == null) {
                    return;
                }

                if (video.rewardedAd != null && video.rewardedAd.isLoaded()) {
                    video.rewardedAd.show(Config.getActivity(), video);
                }
            }
        });

        return 0;
    }
    /**
     * An age of 12 gives the child-directed tag 1, and 13 or more gives 0. The same number goes
     * to ConsentHandler.setAge.
     */
    public static void admob_setAgeRating(String rate, int age) {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Starts from the current configuration, so the test ids and the under-age tag set
                // at init stay, and only the content rating and the child-directed tag change.
                RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
                builder.setMaxAdContentRating(rate);
                builder.setTagForChildDirectedTreatment(age < 13 ? 1 : 0);


                MobileAds.setRequestConfiguration(builder.build());

                ConsentHandler.shared.setAge(age);

            }
        });
    }
    /**
     * Resets consent on the UI thread and returns 0 before that runs.
     */
    public static int admob_consentRevoke() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConsentHandler.shared.reset();
            }
        });

        return 0;
    }
    /**
     * Marks the paid version in ConsentHandler on the UI thread and returns 0 at once.
     */
    public static int admob_setPaidVersion() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConsentHandler.shared.setPaidVersion();
            }
        });

        return 0;
    }



    /**
     * Native methods that the Java code here calls only through Helper.runOnGLThread.
     */
    public static native void native_consentShownCallback();

    public static native void native_consentClosedCallback();

    public static native void native_consentAcceptedCallback();

    public static native void native_consentRevokedCallback();


    /**
     * Receives the reward amount taken from RewardItem.getAmount.
     */
    public static native void native_rewardedCallback(int coin);

    public static native void native_rewardedCloseCallback();

}
