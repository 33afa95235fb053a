package com.bratetro.utility;

import static org.junit.Assert.assertEquals;

import com.bratetro.Game;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
    private final s3eFlurry flurry = new s3eFlurry();

    @Test
    public void callsWaitForTheSessionThenRunInOrder() {
        Game.start();
        ConsentInformation.setInEeaOrUnknown(false);
        flurry.s3eFlurryLogEvent("early", false);
        flurry.s3eFlurryStart("FLURRYKEY");
        flurry.s3eFlurryLogEvent("level", true);
        flurry.s3eFlurryLogEventWithParam("result", "score\nbonus\ntime\nextra", "1200\n\n95", false);
        flurry.s3eFlurryLogEventWithParam("race", "lap", "3", true);
        flurry.s3eFlurryEndTimedEvent("level");
        flurry.s3eFlurryLogError("crash", "fell off");
        flurry.s3eFlurrySetUserAge(30);
        flurry.s3eFlurrySetUserGender(true);
        flurry.s3eFlurrySetUserID("player-1");
        ConsentHandler.shared.setAge(20);
        Game.idle();
        flurry.s3eFlurryEnd();
        flurry.s3eFlurryStart("FLURRYKEY");
        Game.idle();

        assertEquals(Arrays.asList("init FLURRYKEY", "session started", "event early", "timed event level",
                "event result {score=1200, time=95}", "timed event race {lap=3}", "end timed event level",
                "error crash: fell off", "age 30", "gender 1", "user id player-1", "session ended",
                "init FLURRYKEY", "session started"), Game.log("FlurryApi"));
    }

    @Test
    public void atMost32CallsWait() {
        Game.start();
        ConsentInformation.setInEeaOrUnknown(false);
        flurry.s3eFlurryStart("FLURRYKEY");
        List<String> expected = new ArrayList<>(Arrays.asList("init FLURRYKEY", "session started"));
        for (int n = 0; n < 40; n++) {
            flurry.s3eFlurryLogEvent("e" + n, false);
            if (n < 32) expected.add("event e" + n);
        }
        ConsentHandler.shared.setAge(20);
        Game.idle();

        assertEquals(expected, Game.log("FlurryApi"));
    }

    @Test
    public void onGooglePlayNoSessionStartsUnderAgeOrWithoutPersonalizedConsent() {
        Game.start();
        flurry.s3eFlurryStart("FLURRYKEY");
        ConsentHandler.shared.setAge(15);
        Game.idle();

        Game.start();
        ConsentInformation.f(Config.getActivity()).r(ConsentStatus.NON_PERSONALIZED);
        new s3eFlurry().s3eFlurryStart("FLURRYKEY");
        ConsentHandler.shared.setAge(20);
        Game.idle();

        assertEquals(new ArrayList<String>(), Game.log("FlurryApi"));
    }
}
