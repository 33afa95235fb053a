/*
 * Robolectric tests for s3eGoogleAnalityc that read what reaches the FirebaseAnalytics tag of
 * Game.log. They check that the age decides the personalized-ads property, how an event's extras
 * are paired, and that nothing is logged on devices with too little memory or too old an API
 * level.
 */
package com.bratetro.utility.ads;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.bratetro.Game;
import com.bratetro.utility.ConsentHandler;
import com.google.ads.consent.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** Starts the game outside the EEA and analytics with it; consent is told for the age. */
    private static s3eGoogleAnalityc start(int age) {
        Game.start();
        ShadowLog.clear();
        ConsentInformation.setInEeaOrUnknown(false);
        s3eGoogleAnalityc analytics = new s3eGoogleAnalityc();
        analytics.s3eGoogleAnalitycStart("com.bratetro.walkingball");
        ConsentHandler.shared.setAge(age);
        Game.idle();
        return analytics;
    }

    @Test
    public void eventsAreLoggedWithPairedExtrasAfterConsentUntilTheEnd() {
        s3eGoogleAnalityc analytics = start(20);
        // Names and values are newline-separated lists paired by position. So score takes 1200 and
        // time 95, bonus is dropped for its empty value and extra has no value at all. item_id
        // keeps level_1 from the first argument rather than mine, as the expected line shows.
        analytics.s3eGoogleAnalitycLogEvent("level_1", "level_complete", "level",
                "score\nbonus\ntime\nitem_id\nextra", "1200\n\n95\nmine", 0);
        // A second instance started afterwards must add no further consent lines, since the
        // expected log holds each of them once.
        new s3eGoogleAnalityc().s3eGoogleAnalitycStart("com.bratetro.walkingball");
        Game.idle();
        analytics.s3eGoogleAnalitycEnd();
        // Logged after s3eGoogleAnalitycEnd, so level_2 must not appear.
        analytics.s3eGoogleAnalitycLogEvent("level_2", "level_complete", "level", "", "", 0);
        Game.idle();

        assertEquals(Arrays.asList("user property allow_personalized_ads=true", "collection enabled true",
                "event level_complete {content_type=level, item_id=level_1, score=1200, time=95}"), Game.log("FirebaseAnalytics"));
    }

    @Test
    public void personalizedAdsAreNotAllowedUnderAge() {
        start(15);
        assertEquals(Arrays.asList("user property allow_personalized_ads=false", "collection enabled true"), Game.log("FirebaseAnalytics"));
    }

    @Test
    @Config(shadows = AdsTest.LowMemory.class)
    public void oldOrSmallDevicesApplyNoConsent() {
        // One below 700 * 1024 must leave the log empty, with no consent lines at all.
        AdsTest.LowMemory.memory = 700 * 1024 - 1;
        start(20);
        assertEquals(new ArrayList<String>(), Game.log("FirebaseAnalytics"));

        AdsTest.LowMemory.memory = 0;
        // API level 22 must also leave the log empty.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        start(20);
        assertEquals(new ArrayList<String>(), Game.log("FirebaseAnalytics"));
    }
}
