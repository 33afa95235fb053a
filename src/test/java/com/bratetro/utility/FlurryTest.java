/*
 * Checks how s3eFlurry drives the Flurry SDK, with FlurryAgent and its Builder replaced by
 * Robolectric shadows that append each call as a string to one shared list. The builder shadow
 * records the init and hands the listener to the agent shadow, whose session start posts the
 * listener's callback to the main looper. That lets the tests see which calls s3eFlurry holds back
 * until that callback, and in what order it releases them. Each test compares the whole list,
 * cleared before every test, against the expected sequence.
 */
package com.bratetro.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratetro.Game;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.flurry.android", shadows = {FlurryTest.Agent.class, FlurryTest.AgentBuilder.class})
public class FlurryTest {
    /** The Flurry SDK as the tests see it: each call is recorded, and a session start tells the listener. */
    @Implements(FlurryAgent.class)
    public static class Agent {
        /**
         * Static so the builder shadow and the tests share one list; it outlives a single test,
         * hence the clearing in forgetCalls.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Set only by AgentBuilder.build, so a session can report its start only after an init has
         * run.
         */
        static FlurryAgentListener listener;

        @Implementation
        protected static void onStartSession(Context context) {
            calls.add("session started");
            // The listener is told later on the main looper, not inside this call, so whatever
            // s3eFlurry sends only after the session-start callback lands after "session started"
            // in the list.
            new Handler(Looper.getMainLooper()).post(listener::onSessionStarted);
        }

        @Implementation
        protected static void onEndSession(Context context) {
            calls.add("session ended");
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name) {
            calls.add("event " + name);
            return null;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, boolean timed) {
            calls.add((timed ? "timed event " : "event ") + name);
            return null;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> parameters) {
            // A TreeMap prints the parameters sorted by key, so the expected strings don't depend
            // on the order of the map s3eFlurry builds.
            calls.add("event " + name + " " + new TreeMap<>(parameters));
            return null;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> parameters, boolean timed) {
            calls.add((timed ? "timed event " : "event ") + name + " " + new TreeMap<>(parameters));
            return null;
        }

        @Implementation
        protected static void endTimedEvent(String name) {
            calls.add("end timed event " + name);
        }

        @Implementation
        protected static void onError(String id, String message, String errorClass) {
            calls.add("error " + id + ": " + message);
        }

        @Implementation
        protected static void setAge(int age) {
            calls.add("age " + age);
        }

        @Implementation
        protected static void setGender(byte gender) {
            calls.add("gender " + gender);
        }

        @Implementation
        protected static void setUserId(String userId) {
            calls.add("user id " + userId);
        }
    }

    @Implements(FlurryAgent.Builder.class)
    public static class AgentBuilder {
        /**
         * The real builder being shadowed; returning it keeps chained builder calls working on the
         * real object.
         */
        @RealObject private FlurryAgent.Builder builder;
        private FlurryAgentListener listener;

        @Implementation
        protected FlurryAgent.Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return builder;
        }

        @Implementation
        protected void build(Context context, String apiKey) {
            Agent.calls.add("init " + apiKey);
            // Passes on the listener given to withListener, so Agent.onStartSession has someone to
            // notify.
            Agent.listener = listener;
        }
    }

    private final s3eFlurry flurry = new s3eFlurry();

    @Before
    public void forgetCalls() {
        Agent.calls.clear();
    }

    @Test
    public void callsWaitForTheSessionThenRunInOrder() {
        Game.start();
        ConsentInformation.setInEeaOrUnknown(false);
        // Logged before any start, yet the expected list shows it replayed once the session starts
        // rather than dropped.
        flurry.s3eFlurryLogEvent("early", false);
        flurry.s3eFlurryStart("FLURRYKEY");
        flurry.s3eFlurryLogEvent("level", true);
        // Keys and values are split on newlines and paired by position: score=1200, bonus gets an
        // empty value, extra gets none, and the expected entry keeps only score and time.
        flurry.s3eFlurryLogEventWithParam("result", "score\nbonus\ntime\nextra", "1200\n\n95", false);
        flurry.s3eFlurryLogEventWithParam("race", "lap", "3", true);
        flurry.s3eFlurryEndTimedEvent("level");
        flurry.s3eFlurryLogError("crash", "fell off");
        flurry.s3eFlurrySetUserAge(30);
        // true is expected to arrive as gender 1.
        flurry.s3eFlurrySetUserGender(true);
        flurry.s3eFlurrySetUserID("player-1");
        ConsentHandler.shared.setAge(20);
        Game.idle();
        // Ending and starting again is expected to run the builder's init a second time and open a
        // new session.
        flurry.s3eFlurryEnd();
        flurry.s3eFlurryStart("FLURRYKEY");
        Game.idle();

        assertEquals(Arrays.asList("init FLURRYKEY", "session started", "event early", "timed event level",
                "event result {score=1200, time=95}", "timed event race {lap=3}", "end timed event level",
                "error crash: fell off", "age 30", "gender 1", "user id player-1", "session ended",
                "init FLURRYKEY", "session started"), Agent.calls);
    }

    @Test
    public void atMost32CallsWait() {
        Game.start();
        ConsentInformation.setInEeaOrUnknown(false);
        flurry.s3eFlurryStart("FLURRYKEY");
        List<String> expected = new ArrayList<>(Arrays.asList("init FLURRYKEY", "session started"));
        for (int n = 0; n < 40; n++) {
            flurry.s3eFlurryLogEvent("e" + n, false);
            // Of the 40 events sent before the session exists, only the first 32 reach Flurry; e32
            // to e39 are expected to be dropped.
            if (n < 32) expected.add("event e" + n);
        }
        ConsentHandler.shared.setAge(20);
        Game.idle();

        assertEquals(expected, Agent.calls);
    }

    @Test
    public void onGooglePlayNoSessionStartsUnderAgeOrWithoutPersonalizedConsent() {
        Game.start();
        flurry.s3eFlurryStart("FLURRYKEY");
        // An age of 15 is expected to keep Flurry from even initialising.
        ConsentHandler.shared.setAge(15);
        Game.idle();

        Game.start();
        ConsentInformation.f(Config.getActivity()).r(ConsentStatus.NON_PERSONALIZED);
        // A fresh s3eFlurry so nothing from the first half carries over; even with age 20 no init
        // or session may follow.
        new s3eFlurry().s3eFlurryStart("FLURRYKEY");
        ConsentHandler.shared.setAge(20);
        Game.idle();

        assertEquals(new ArrayList<String>(), Agent.calls);
    }
}
