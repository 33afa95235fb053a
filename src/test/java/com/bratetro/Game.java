/*
 * Gives each test a fresh start. controller first puts back every static value that survives
 * between tests in one sandbox: recorded native calls, the consent handler, Admob's init flag,
 * mediation and loaders, store flags, rating info, analytics caches, consent screen hooks, and the
 * consent and ads settings. Only then does it build AppActivity, so onCreate sees first-run state.
 * The reflective set and fresh helpers reach private static fields, and log reads captured Android
 * log lines by tag.
 */
package com.bratetro;

import com.bratetro.example.GameHost;
import com.bratetro.example.NativeGame;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.Utility;
import com.bratetro.utility.ads.Admob;
import com.bratetro.utility.gdpr.AppGDPRActivity;
import com.bratetro.walkingball.AppActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the game as a fresh process would: the static state that outlives a test in the same
 * sandbox is put back first.
 */
public final class Game {
    public static ActivityController<AppActivity> controller() {
        NativeGame.calls.clear();
        ConsentHandler.shared = new ConsentHandler();
        set(Admob.class, "AdsMobileInitilized", -1);
        set(Admob.class, "adapterMediation", null);
        // Each of these fields gets a new object of its declared type from its no-argument
        // constructor, so that type must be a concrete class that has one.
        for (String field : new String[] {"adsLoader", "banner", "interstitial", "video"}) {
            set(Admob.class, field, fresh(Admob.class, field));
        }
        set(Utility.class, "isGooglePlay", -1);
        set(Utility.class, "isAmazon", -1);
        set(Utility.class, "reviewInfo", null);
        // This class is looked up by name and then reset through reflection like the others.
        Class<?> analytics = classNamed("com.bratetro.utility.ads.s3eGoogleAnalityc");
        set(analytics, "consentApplied", false);
        set(analytics, "cachedTotalMemory", -1);
        AppGDPRActivity.onPersonalized = null;
        AppGDPRActivity.onNonPersonalized = null;
        AppGDPRActivity.admobSubnetworks = null;
        // The consent settings go back to inside the EEA with no ad providers, and the rewarded
        // amount goes back to 1. Tests change these values before asking for consent.
        ConsentInformation.setInEeaOrUnknown(true);
        ConsentInformation.setAdProviders(new ArrayList<>());
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        RewardedAd.setRewardAmount(1);
        // setup runs create, start and resume, so onCreate already uses the values reset above.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static AppActivity start() {
        return controller().get();
    }

    /** Runs what is due on the main looper within a second. */
    public static void idle() {
        GameHost.idle(1000);
    }

    /** What the stand-ins with the given log tags were asked, in order. */
    public static List<String> log(String... tags) {
        List<String> lines = new ArrayList<>();
        // Logs are read without being cleared and in the order they were written, so a test sees
        // every matching line since its start.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList(tags).contains(item.tag)) lines.add(item.msg);
        }
        return lines;
    }

    public static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means only static fields work. Boxed values such as -1 or false are
            // unboxed into int or boolean fields, and any reflective failure becomes an
            // IllegalStateException.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object fresh(Class<?> owner, String name) {
        try {
            Constructor<?> constructor = owner.getDeclaredField(name).getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
