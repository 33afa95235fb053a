/*
 * Drives the Admob facade, its banner, interstitial and rewarded parts, and AdsQueueLoader through
 * a Robolectric activity. What happened is read back from the "Ads" and "Cocos2dx" log tags,
 * NativeGame.calls and the ad objects held in Admob's static fields. Most tests start with init,
 * which gives consent outside the EEA and an age of 20 before anything loads, then let posted or
 * delayed work run with Game.idle or GameHost.idle and a span in milliseconds. Shadows replace
 * AdapterMediation and Utility.GetTotalMemory where a test must watch lifecycle calls or fake a
 * small device.
 */
package com.bratetro.utility.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratetro.Game;
import com.bratetro.example.GameHost;
import com.bratetro.example.NativeGame;
import com.bratetro.utility.Utility;
import com.bratetro.walkingball.AppActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /**
     * Counts lines from both tags that begin with the given text, so a load line counts whatever
     * follows its name.
     */
    private static int count(String line) {
        int count = 0;
        for (String each : Game.log("Ads", "Cocos2dx")) if (each.startsWith(line)) count++;
        return count;
    }

    /** The game's start, outside the EEA: consent is told without a screen. */
    private void init(String interstitialId, String rewardedId) {
        controller = Game.controller();
        activity = controller.get();
        ConsentInformation.setInEeaOrUnknown(false);
        Admob.admobInit(activity, "app", "banner", interstitialId, rewardedId);
        // Rating T with age 20; with age 12, as
        // theAgeRatingSetsTheRequestConfigurationAndReachesConsent shows, requests would be tagged
        // child-directed.
        Admob.admob_setAgeRating("T", 20);
    }

    @Test
    public void initialisesOnceAfterConsentAndReplaysTheLoadsAskedForMeanwhile() {
        init("interstitial", "rewarded");
        // Both loads are asked for before initialisation has finished, and the test expects both
        // to be carried out once it has.
        Admob.admob_interestial_preload();
        Admob.admob_rewarded_preload();
        Game.idle();

        // Initialisation runs with the GL view paused around it.
        assertEquals(Arrays.asList("GL view paused", "initialize", "GL view resumed"), Game.log("Ads", "Cocos2dx").subList(0, 3));
        assertTrue(Admob.admob_interestial_isReady());
        assertTrue(Admob.admob_rewarded_isReady());
        AdView banner = (AdView) Admob.banner.adView;
        Object interstitial = Admob.interstitial.interstitialAd;
        assertNotNull(banner);

        // A second init rebuilds the banner and interstitial objects but must not initialise the
        // SDK again.
        Admob.admobInit(activity, "app", "banner", "interstitial", "rewarded");
        Game.idle();
        assertNotSame(banner, Admob.banner.adView);
        assertNotSame(interstitial, Admob.interstitial.interstitialAd);
        assertEquals(1, count("initialize"));
    }

    @Test
    public void theBannerShowsAtTheTopOrBottomAndHides() {
        init("interstitial", "rewarded");
        Admob.admob_refresh();
        Admob.admob_show();
        Game.idle();
        View view = Admob.banner.adView;
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isAttachedToWindow());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // With no move the banner is aligned to the top of its parent.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        // Position 2 is expected to align the banner to the bottom.
        Admob.admob_move(2);
        Admob.admob_show();
        Game.idle();
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The native-facing getters are expected to return the same size as the static ones
        // computed from the activity.
        assertEquals(Admob.getFrameWidth(activity), Admob.admob_getFrameWidth());
        assertEquals(Admob.getFrameHeight(activity), Admob.admob_getFrameHeight());
        assertTrue(Admob.admob_getFrameHeight() > 0);

        Admob.admob_hide();
        Game.idle();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void theInterstitialShowsWhenReadyAndLoadsANewOneOnClose() {
        init("interstitial", "rewarded");
        Game.idle();
        // Nothing has been preloaded yet, so show returns 1; the 0 below means the ad was shown.
        assertEquals(1, Admob.admob_interestial_show());
        Admob.admob_interestial_preload();
        Game.idle();
        assertTrue(Admob.admob_interestial_isReady());

        assertEquals(0, Admob.admob_interestial_show());
        Game.idle();

        assertEquals(1, count("interstitial shown"));
        // Two loads: the preload, and the one started when the shown ad closed.
        assertEquals(2, count("interstitial load"));
        assertTrue(Admob.admob_interestial_isReady());
    }

    @Test
    public void aFailedInterstitialRetriesAfterTheDelayOnly() {
        // An empty interstitial id makes the load fail, which starts the retry delay.
        init("", "rewarded");
        Admob.admob_interestial_preload();
        Game.idle();
        assertEquals(1, count("interstitial load"));

        // Nothing at 59 s, a second load by 61 s, so the retry delay lies between the two.
        GameHost.idle(59000);
        assertEquals(1, count("interstitial load"));
        GameHost.idle(2000);
        assertEquals(2, count("interstitial load"));
    }

    @Test
    public void theRewardedVideoRewardsAndCloses() {
        init("interstitial", "rewarded");
        RewardedAd.setRewardAmount(25);
        Admob.admob_rewarded_preload();
        Game.idle();
        assertTrue(Admob.admob_rewarded_isReady());

        assertEquals(0, Admob.admob_rewarded_show());
        Game.idle();

        // Entries 1 and 2 are the reward set above, then the close.
        assertEquals(Arrays.asList("rewarded(25)", "rewardedClose()"), NativeGame.calls.subList(1, 3));
    }

    @Test
    public void requestsCarryTheFamilyAndNonPersonalizedExtras() {
        init("interstitial", "rewarded");
        Admob.admob_refresh();
        Game.idle();
        // The first banner load is expected to name the banner id and AdMobAdapter.
        assertTrue(Game.log("Ads", "Cocos2dx").contains("banner load banner AdMobAdapter"));

        ConsentInformation.setInEeaOrUnknown(true);
        ConsentInformation.f(activity).r(ConsentStatus.NON_PERSONALIZED);
        Admob.admob_setDesignedForFamily(1);
        // Re-initialising destroys the old banner, so everything logged from "banner destroyed" on
        // belongs to this second round.
        Admob.admobInit(activity, "app", "banner", "interstitial", "rewarded");
        Admob.admob_refresh();
        Admob.admob_interestial_preload();
        Admob.admob_rewarded_preload();
        Game.idle();

        List<String> loads = Game.log("Ads", "Cocos2dx").subList(Game.log("Ads", "Cocos2dx").indexOf("banner destroyed"), Game.log("Ads", "Cocos2dx").size());
        // Exactly three lines follow "banner destroyed", the banner, interstitial and rewarded
        // loads, and each must carry both the family and the non-personalized extras.
        assertEquals(loads.toString(), 3, loads.size() - 1);
        for (String line : loads.subList(1, 4)) {
            assertTrue(line, line.contains(" is_designed_for_families=true") && line.contains(" npa=1"));
        }
    }

    @Test
    public void theAgeRatingSetsTheRequestConfigurationAndReachesConsent() {
        activity = Game.start();
        Admob.admobInit(activity, "app", "banner", "interstitial", "rewarded");
        // Age 12 with rating PG is expected to cap content at PG and tag requests as
        // child-directed, value 1.
        Admob.admob_setAgeRating("PG", 12);
        Game.idle();

        assertEquals("PG", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertTrue(ConsentInformation.f(activity).j());
    }

    @Implements(AdapterMediation.class)
    public static class Mediation {
        /**
         * Static so the test can read what the shadowed AdapterMediation instance was told;
         * cleared at the start of the test that uses it.
         */
        static final List<String> told = new ArrayList<>();

        @Implementation
        protected void onStart() {
            told.add("start");
        }

        @Implementation
        protected void onStop() {
            told.add("stop");
        }
    }

    @Test
    @Config(shadows = Mediation.class)
    public void theActivityLifecycleReachesTheAds() {
        Mediation.told.clear();
        init("", "rewarded");
        Admob.admob_interestial_preload();
        Game.idle();

        // While paused, no retry of the failed interstitial happens even after 70 s, longer than
        // the retry delay; resuming starts it.
        controller.pause();
        GameHost.idle(70000);
        assertEquals(1, count("interstitial load"));
        controller.resume();
        Game.idle();
        assertEquals(2, count("interstitial load"));
        // The banner is expected to log its pause and then its resume, next to each other.
        assertEquals(Arrays.asList("banner paused", "banner resumed"),
                Game.log("Ads", "Cocos2dx").subList(Game.log("Ads", "Cocos2dx").indexOf("banner paused"), Game.log("Ads", "Cocos2dx").indexOf("banner paused") + 2));
        // A full stop and restart is expected to tell mediation stop, then start.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("stop", "start"), Mediation.told);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the finishing activity drops the banner view and the rewarded ad.
        controller.pause().stop().destroy();
        assertNull(Admob.banner.adView);
        assertFalse(Admob.admob_rewarded_isReady());
    }

    @Test
    public void theQueueRunsOneNamedEntryAtATime() {
        final List<String> ran = new ArrayList<>();
        // Entries run one at a time: the first one added runs at once, and each later one runs
        // only when the entry before it is marked completed by name.
        AdsQueueLoader queue = new AdsQueueLoader();
        for (final String name : new String[] {"a", "b", "c"}) {
            queue.AddQueue(name, new Runnable() {
                @Override
                public void run() {
                    ran.add(name);
                }
            });
        }
        // Completing b out of turn runs nothing, since a is still the running entry.
        queue.markCompleted("b");
        assertEquals(Arrays.asList("a"), ran);
        queue.markCompleted("a");
        assertEquals(Arrays.asList("a", "b"), ran);
        // After onDestroy a completion no longer starts c.
        queue.onDestroy();
        queue.markCompleted("b");
        assertEquals(Arrays.asList("a", "b"), ran);
    }

    @Test
    public void noSecondRequestWhileOneIsInFlight() {
        init("interstitial", "rewarded");
        Game.idle();
        // Repeated preloads while a load is in flight are expected to send one request per ad
        // type.
        Admob.admob_interestial_preload();
        Admob.admob_interestial_preload();
        Admob.admob_rewarded_preload();
        Admob.admob_rewarded_preload();
        Game.idle();

        assertEquals(1, count("interstitial load"));
        assertEquals(1, count("rewarded load"));
    }

    @Test
    public void aCloseShortensTheWaitOfTheNextLoad() {
        init("interstitial", "rewarded");
        Game.idle();
        // A close 20 s ago: the next load is expected about 60 s after that close, so none after
        // 40 s more (60 s in all) and one after 42 s (62 s).
        Admob.interstitial.lastCloseTime = new Date(System.currentTimeMillis() - 20000);
        Admob.interstitial.scheduleLoad(true);
        GameHost.idle(40000);
        assertEquals(0, count("interstitial load"));
        GameHost.idle(2000);
        assertEquals(1, count("interstitial load"));

        // A close 70 s ago is past the wait, so scheduleLoad(false) loads on the next idle and
        // clears the recorded close time.
        Admob.video.lastClosedTime = new Date(System.currentTimeMillis() - 70000);
        Admob.video.scheduleLoad(false);
        Game.idle();
        assertEquals(1, count("rewarded load"));
        assertNull(Admob.video.lastClosedTime);
    }

    @Implements(Utility.class)
    public static class LowMemory extends NativeGame.UtilitySide {
        static int memory;

        @Implementation
        protected static int GetTotalMemory() {
            return memory;
        }
    }

    @Test
    @Config(shadows = LowMemory.class)
    public void oldOrSmallDevicesGetNoRewardedOrInterstitialAd() {
        // 1536 × 1024 = 1,572,864 kB: not enough for a rewarded ad, but an interstitial still
        // loads.
        LowMemory.memory = 1536 * 1024;
        init("interstitial", "rewarded");
        Game.idle();
        assertNull(Admob.video.rewardedAd);
        assertNotNull(Admob.interstitial.interstitialAd);

        // 700 × 1024 − 1 = 716,799 kB, and now the interstitial is dropped too.
        LowMemory.memory = 700 * 1024 - 1;
        init("interstitial", "rewarded");
        Game.idle();
        assertNull(Admob.interstitial.interstitialAd);

        // With a memory of 0 and SDK_INT forced to 22 by reflection for the rest of this test, an
        // interstitial is expected but no rewarded ad.
        LowMemory.memory = 0;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        init("interstitial", "rewarded");
        Game.idle();
        assertNull(Admob.video.rewardedAd);
        assertNotNull(Admob.interstitial.interstitialAd);
    }
}
