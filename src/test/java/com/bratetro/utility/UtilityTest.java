/*
 * Exercises the static helpers of Utility and Helper against an activity brought up by Game.start,
 * reading most results straight off Robolectric shadows of the window, activity, package manager
 * and file system. The marketplace and review tests swap in their own assets or
 * ReviewManagerFactory to steer which branch the helpers take. Results meant for native code are
 * read back from NativeGame.calls, and log lines from Game.log.
 */
package com.bratetro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.WindowManager;

import com.bratetro.Game;
import com.bratetro.example.NativeGame;
import com.bratetro.walkingball.AppActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void theActivityHandsOverItsNamesAndScreenSize() {
        Game.start();
        // The activity started by Game.start is expected to report 4 inches.
        assertEquals(4, new Utility().getScreenInchSize());

        // Null names fall back to "Unknown" and a negative size to 0 inches.
        Utility.setApplicationName(null);
        Utility.setApplicationPackageName(null);
        Utility.setScreenInchSize(-1);
        assertEquals("Unknown", Utility.getApplicationName());
        assertEquals("Unknown", Utility.getApplicationPackageName());
        assertEquals(0, new Utility().getScreenInchSize());
    }

    @Test
    public void theBacklightStaysOnOnlyWhenAskedAndFinishMovesTheTaskBack() {
        AppActivity activity = Game.start();
        Utility.DeviceBacklightOn(true);
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        Utility.DeviceBacklightOn(false);
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        // finishApp is expected to send the task to the back.
        Utility.finishApp();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void clearingApplicationDataDeletesBothTrees() throws Exception {
        AppActivity activity = Game.start();
        File cacheDir = activity.getCacheDir();
        File externalCacheDir = activity.getExternalCacheDir();
        File cache = new File(cacheDir, "levels/1");
        File external = new File(externalCacheDir, "music");
        // Both trees are nested with a file at the bottom, so the checks below prove the deletion
        // recurses rather than only removing empty directories.
        assertTrue(cache.mkdirs() && external.mkdirs());
        assertTrue(new File(cache, "best.dat").createNewFile() && new File(external, "theme.ogg").createNewFile());

        Utility.clearApplicationData(cacheDir, externalCacheDir);

        // The roots themselves are expected gone, not just emptied.
        assertFalse(cacheDir.exists());
        assertFalse(externalCacheDir.exists());
    }

    @Test
    public void theDeviceAndTheShippedMarketplaceAreRead() throws Exception {
        AppActivity activity = Game.start();
        // With the project's own assets the marketplace reads as googleplay.
        assertEquals("googleplay", Utility.GetMarketPlace(activity));
        assertTrue(Utility.IsGooglePlayMarketPlace(activity));
        assertFalse(Utility.IsAmazonMarketPlace(activity));
        assertEquals(35, Utility.getAndroidVersion());
        String memTotal = "";
        // /proc/meminfo gives MemTotal in kB; splitting "MemTotal:   16384 kB" on whitespace
        // leaves "16384" at index 1, so GetTotalMemory is expected to return kB.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) memTotal = line.split("\\s+")[1];
        }
        assertEquals(Long.parseLong(memTotal), Utility.GetTotalMemory());
    }

    /** An activity whose assets hold only the given marketkey.txt, or none. */
    private static Activity market(String key) throws Exception {
        // A temporary zip laid out like an APK, with the text under assets/, which addAssetPath
        // can then open.
        File apk = File.createTempFile("market", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry(key == null ? "assets/other.txt" : "assets/marketkey.txt"));
            // The key is followed by a second line, so the expected results show only the first
            // line is taken as the key.
            out.write((key == null ? "" : key + "\nsecond line\n").getBytes("US-ASCII"));
        }
        // AssetManager's no-argument constructor and addAssetPath are not public API, hence
        // reflection.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // An Activity whose getAssets returns the AssetManager built above instead of the
        // project's assets.
        return new Activity() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void theMarketplaceKeysSelectTheStore() throws Exception {
        Game.start();
        List<String> found = new ArrayList<>();
        for (String key : new String[] {"GooglePlay", "yandex", "amazon", null}) {
            // Reset to -1 before each key so the answers cached from the previous key are not
            // reused.
            Game.set(Utility.class, "isGooglePlay", -1);
            Game.set(Utility.class, "isAmazon", -1);
            Activity activity = market(key);
            found.add(Utility.GetMarketPlace(activity) + " " + Utility.IsGooglePlayMarketPlace(activity) + " "
                    + Utility.IsAmazonMarketPlace(activity));
        }
        // The name keeps its case; every key but amazon counts as Google Play, and with no
        // marketkey.txt at all the name is yandex and the store Google Play.
        assertEquals(Arrays.asList("GooglePlay true false", "yandex true false", "amazon false true", "yandex true false"), found);
    }

    @Test
    public void theReviewFetchesItsInfoFirstThenLaunches() {
        Game.start();
        // The first call is expected to report reviewStatus(2) and only the second, with the
        // review info at hand, reviewStatus(0).
        Utility.openGooglePlayReview();
        Game.idle();
        Utility.openGooglePlayReview();
        Game.idle();
        assertEquals(Arrays.asList("reviewStatus(2)", "reviewStatus(0)"), NativeGame.calls);
    }

    @Implements(ReviewManagerFactory.class)
    public static class FailingReview {
        /**
         * Static and switched between calls: false makes launchReviewFlow return a failed Task,
         * true makes it throw outright.
         */
        static boolean thrown;

        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context) {
                @Override
                public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                    if (thrown) throw new IllegalStateException("no store");
                    return Tasks.forException(new IllegalStateException("no review"));
                }
            };
        }
    }

    @Test
    @Config(shadows = FailingReview.class)
    public void aFailedReviewSends1AndAThrowSends3() {
        Game.start();
        // Set explicitly, since a static field keeps whatever an earlier run left in it.
        FailingReview.thrown = false;
        Utility.openGooglePlayReview();
        Game.idle();
        // This call reaches the launch, whose failed Task is expected to report 1.
        Utility.openGooglePlayReview();
        Game.idle();
        FailingReview.thrown = true;
        // Now the launch throws, which is expected to report 3.
        Utility.openGooglePlayReview();
        Game.idle();
        assertEquals(Arrays.asList("reviewStatus(2)", "reviewStatus(1)", "reviewStatus(3)"), NativeGame.calls);
    }

    @Test
    public void theStoreLinkFallsBackToTheWeb() {
        AppActivity activity = Game.start();
        // Without activity checking Robolectric starts any intent, so the market: link is the one
        // started.
        Utility.s3eOpenGooglePlayMarketActivity("market://details?id=game", "https://play.example/game");
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(activity).getNextStartedActivity().getData());

        // From here startActivity throws when nothing resolves the intent; only the https intent
        // gets a resolver, so the market link must fail and the web link be started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.example/game")), browser);
        Utility.s3eOpenGooglePlayMarketActivity("market://details?id=game", "https://play.example/game");
        assertEquals(Uri.parse("https://play.example/game"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void callsRunOnTheUiAndGlThreads() throws Exception {
        Game.start();
        assertEquals(Integer.valueOf(7), Helper.runOnUIThreadInt(new Callable<Integer>() {
            @Override
            public Integer call() {
                return 7;
            }
        }));
        // A callable that throws yields the given default instead of an exception.
        assertEquals("none", Helper.runOnUIThreadString(new Callable<String>() {
            @Override
            public String call() {
                throw new IllegalStateException();
            }
        }, "none"));
        // One-element array so the anonymous Runnable can hand its result back out.
        final Boolean[] fromAnotherThread = new Boolean[1];
        // Called from a thread other than the main one, runOnUIThreadBool is expected to return
        // false, not the callable's true.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fromAnotherThread[0] = Helper.runOnUIThreadBool(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return true;
                    }
                });
            }
        });
        thread.start();
        thread.join();
        assertEquals(Boolean.FALSE, fromAnotherThread[0]);

        final List<String> ran = new ArrayList<>();
        Helper.Pause(new Runnable() {
            @Override
            public void run() {
                ran.add("paused");
            }
        });
        // Resume accepts a null runnable.
        Helper.Resume(null);
        // The paused runnable has not run inside Pause; it runs only once Game.idle processes the
        // queued work.
        assertTrue(ran.isEmpty());
        Game.idle();
        assertEquals(Arrays.asList("paused"), ran);
        // Pause and Resume are expected to pause and resume the GL view, in that order.
        assertEquals(Arrays.asList("GL view paused", "GL view resumed"), Game.log("Cocos2dx"));
    }

    @Test
    public void theDefaultHandlerSwallowsOnlyTheFinalizerWatchdogTimeout() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<String> handed = new ArrayList<>();
        // Installed before Game.start, so the handler in place afterwards is expected to pass on
        // to this recorder the exceptions it doesn't swallow.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handed.add(thread.getName() + " " + throwable.getClass().getSimpleName());
            }
        });
        try {
            Game.start();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // Only this pair, a TimeoutException on a thread named FinalizerWatchdogDaemon, is
            // expected to be swallowed; the other two differ in exception type or thread name and
            // reach the recorder.
            handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new TimeoutException());
            handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new IllegalStateException());
            handler.uncaughtException(new Thread("GLThread"), new TimeoutException());
        } finally {
            // Restored in finally so an exception in Game.start or the handler calls can't leave
            // the replaced handler in place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(Arrays.asList("FinalizerWatchdogDaemon IllegalStateException", "GLThread TimeoutException"), handed);
    }
}
