/*
 * Drives the Java layer under Robolectric the way the native game would. play builds AppActivity,
 * then goes through app info, ad setup with the consent dialog, billing, analytics, the store
 * rating and market links, and finally the activity lifecycle. Each step goes through game, which
 * prints the returned value and then runs the main looper a second ahead, so posted work and
 * callbacks finish before the next call. Billing, analytics and Flurry objects are made and called
 * by reflection through create and call, the way JNI reaches them. log prints the captured output
 * for one tag and then clears the log.
 */
package com.bratetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.bratetro.utility.Utility;
import com.bratetro.utility.ads.Admob;
import com.bratetro.utility.gdpr.AppGDPRActivity;
import com.bratetro.walkingball.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;

/**
 * Plays the native game's part: starts AppActivity under Robolectric, makes the JNI calls that
 * the game makes, in the order a game would, and prints each value that comes back. The native_*
 * callbacks are printed by NativeGame as they arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /** Runs what is due on the main looper (the UI and the stand-in GL thread), the clock moved on. */
    public static void idle(long millis) {
        // idleFor moves the looper clock on by millis and runs every task that falls due up to
        // then, delayed posts included; with 0, only the work already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the given one started last, as the system would; null if none. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's recorded list, so a second
        // call no longer returns it. setup then drives the new activity through create, start and
        // resume with that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) return null;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes an instance of a class the way JNI does, whatever its access. */
    public static Object create(String className) throws Exception {
        // Only a no-argument constructor is looked up; setAccessible lets a private or
        // package-private one be called from this package.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Calls a method of an instance that JNI made. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // Matches on name and argument count only, among the methods declared on the class itself.
        // Inherited methods are not found, and overloads with the same count are not told apart.
        // Primitive arguments arrive boxed and invoke unboxes them.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void game(String call, Object value) {
        // A null value prints only the call, which suits void calls made on the line before.
        System.out.println("game -> " + call + (value == null ? "" : " = " + value));
        idle(1000);
    }

    private static void log(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        for (ShadowLog.LogItem item : items) System.out.println("   " + tag + ": " + item.msg);
        // clear drops the logs of every tag, not only this one, so the next log call sees only
        // output written after this point.
        ShadowLog.clear();
    }

    @Test
    public void play() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        game("getApplicationName()", Utility.getApplicationName());
        game("getApplicationPackageName()", Utility.getApplicationPackageName());
        game("getScreenInchSize()", new Utility().getScreenInchSize());
        game("getAndroidVersion()", Utility.getAndroidVersion());
        game("GetTotalMemory()", Utility.GetTotalMemory());
        game("GetMarketPlace()", Utility.GetMarketPlace(activity));

        game("admobInit(app, banner, interstitial, rewarded)", Admob.admobInit(activity, "ca-app-pub-walkingball~app",
                "ca-app-pub-walkingball/banner", "ca-app-pub-walkingball/interstitial", "ca-app-pub-walkingball/rewarded"));
        // The age rating call returns nothing, so it is made first and then reported through game
        // with a null value.
        Admob.admob_setAgeRating("T", 18);
        game("admob_setAgeRating(T, 18)", null);
        // The consent screen is looked for only after the age rating and the idle that follows it,
        // because the started intent is recorded once that flow has run.
        AppGDPRActivity screen = opened(activity, AppGDPRActivity.class);
        System.out.println("player sees the consent screen: " + (screen != null));
        // The latest dialog is the prompt that the consent screen shows. Its positive button gives
        // personalized consent, which ConsentTest shows being reported as status 0.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game("player taps: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText(), null);

        game("admob_refresh()", Admob.admob_refresh());
        game("admob_move(2)", Admob.admob_move(2));
        game("admob_show()", Admob.admob_show());
        game("admob_getFrameWidth()", Admob.admob_getFrameWidth());
        game("admob_getFrameHeight()", Admob.admob_getFrameHeight());
        game("admob_interestial_preload()", Admob.admob_interestial_preload());
        game("admob_interestial_isReady()", Admob.admob_interestial_isReady());
        game("admob_interestial_show()", Admob.admob_interestial_show());
        game("admob_rewarded_preload()", Admob.admob_rewarded_preload());
        game("admob_rewarded_isReady()", Admob.admob_rewarded_isReady());
        game("admob_rewarded_show()", Admob.admob_rewarded_show());

        Object billing = create("com.bratetro.googlebilling.s3eAndroidGooglePlayBilling");
        // A freshly generated RSA public key, encoded as base64 of its encoded form with no line
        // breaks, is the key form that Start accepts.
        String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        game("s3eAndroidGooglePlayBillingStart(key)", call(billing, "s3eAndroidGooglePlayBillingStart", key));
        game("s3eAndroidGooglePlayBillingIsSupported()", call(billing, "s3eAndroidGooglePlayBillingIsSupported"));
        // The second array is passed empty. Product information, purchases and restores report
        // back through the native_* callbacks that NativeBilling prints, not through return
        // values.
        call(billing, "s3eAndroidGooglePlayBillingRequestProductInformation", new String[] {"coins_100", "no_ads"}, new String[0]);
        game("s3eAndroidGooglePlayBillingRequestProductInformation(coins_100, no_ads)", null);
        call(billing, "s3eAndroidGooglePlayBillingRequestPurchase", "coins_100", false, "");
        game("s3eAndroidGooglePlayBillingRequestPurchase(coins_100)", null);
        call(billing, "s3eAndroidGooglePlayBillingRestoreTransactions");
        game("s3eAndroidGooglePlayBillingRestoreTransactions()", null);

        // Earlier billing logs are dropped so that the log calls below print only the analytics
        // and Flurry output.
        ShadowLog.clear();
        Object analytics = create("com.bratetro.utility.ads.s3eGoogleAnalityc");
        call(analytics, "s3eGoogleAnalitycStart", activity.getPackageName());
        game("s3eGoogleAnalitycStart()", null);
        // Parameter names and values are newline-separated strings paired by position: here score
        // goes with 1200 and time with 95.
        call(analytics, "s3eGoogleAnalitycLogEvent", "level_1", "level_complete", "level", "score\ntime", "1200\n95", 0);
        game("s3eGoogleAnalitycLogEvent(level_complete, score=1200, time=95)", null);
        log("FirebaseAnalytics");
        Object flurry = create("com.bratetro.utility.s3eFlurry");
        call(flurry, "s3eFlurryStart", "WALKINGBALLFLURRYKEY");
        game("s3eFlurryStart(key)", null);
        call(flurry, "s3eFlurryLogEventWithParam", "level_complete", "score\ntime", "1200\n95", false);
        game("s3eFlurryLogEventWithParam(level_complete, score=1200, time=95)", null);
        call(flurry, "s3eFlurryEnd");
        game("s3eFlurryEnd()", null);
        log("FlurryAgent");

        // Called twice; any status it reports is printed by NativeGame as reviewStatus with its
        // value.
        Utility.openGooglePlayReview();
        game("openGooglePlayReview()", null);
        Utility.openGooglePlayReview();
        game("openGooglePlayReview()", null);
        // Passed a market URI and a web URL for the same package; the line after prints the data
        // of the intent this call started.
        Utility.s3eOpenGooglePlayMarketActivity("market://details?id=" + activity.getPackageName(),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        game("s3eOpenGooglePlayMarketActivity()", null);
        System.out.println("system opens: " + shadowOf(activity).getNextStartedActivity().getData());

        // The lifecycle is walked through the controller, so AppActivity forwards each step to
        // Admob. The back press then shows whether the activity is finishing, and pause, stop and
        // destroy close it.
        controller.pause();
        game("(player leaves) onPause", null);
        controller.resume();
        game("(player returns) onResume", null);
        activity.onBackPressed();
        game("(back pressed) finishing", activity.isFinishing());
        controller.pause().stop().destroy();
        game("(closed) onDestroy", null);
    }
}
