/*
 * Static helpers used by the game for device and store features: keeping the screen on, holding
 * the app name, package and screen size, moving the task to the background, and deleting cache
 * directories. They also read the target marketplace from an asset, read total memory from
 * /proc/meminfo, and open the Play Store or the in-app review flow. Work that touches the window
 * or starts activities is posted to the UI thread of Config's activity, and review outcomes go
 * back to native code on the GL thread. Marketplace answers are computed once and cached for the
 * process.
 */
package com.bratetro.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    /**
     * Tri-state caches: -1 means not yet computed, 0 false, 1 true.
     */
    private static int isGooglePlay = -1;
    private static int isAmazon = -1;

    /**
     * Set by a successful review request and reused for every later launch of the review flow.
     */
    static ReviewInfo reviewInfo;

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the UI thread; the flag affects only that activity's
     * window.
     */
    public static void DeviceBacklightOn(final boolean bOn) {
        Config.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(bOn)
                    Config.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    Config.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * -1 until set; getScreenInchSize reports 0 for that.
     */
    static int screenInchSize = -1;

    static String applicationName;
    static String applicationPackageName;

    public Utility()
    {
    }

    /**
     * Locks on the current activity instance, so the guard holds only while Config keeps returning
     * the same activity. Returns "Unknown" until a name is set.
     */
    public static String getApplicationName()
    {
        synchronized(Config.getActivity())
        {
            if(applicationName != null)
            {
                return applicationName;
            }
            else
            {
                return "Unknown";
            }
        }
    }

    public static void setApplicationName(String name)
    {
        synchronized(Config.getActivity())
        {
            applicationName = name;
        }
    }

    public static String getApplicationPackageName()
    {
        synchronized(Config.getActivity())
        {
            if(applicationPackageName != null)
            {
                return applicationPackageName;
            }
            else
            {
                return "Unknown";
            }
        }
    }

    public static void setApplicationPackageName(String name)
    {
        synchronized(Config.getActivity())
        {
            applicationPackageName = name;
        }
    }

    public static void setScreenInchSize(int screenInchSize)
    {
        synchronized(Config.getActivity())
        {
            Utility.screenInchSize = screenInchSize;
        }
    }

    /**
     * Unlike the other accessors this is an instance method; any value not above 0, including the
     * unset -1, is reported as 0.
     */
    public int getScreenInchSize()
    {
        synchronized(Config.getActivity())
        {
            return screenInchSize > 0 ? screenInchSize : 0;
        }
    }

    /**
     * Moves the task to the background rather than finishing the activity, so the process keeps
     * running.
     */
    public static void finishApp() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Config.getActivity().moveTaskToBack(true);
            }
        });
    }

    /**
     * Any exception during deletion is swallowed, leaving whatever was already removed.
     */
    public static void clearApplicationData(File cacheDirectory, File externalCacheDirectory) {
        try {
            if(cacheDirectory != null && cacheDirectory.exists()) {
                deleteDir(cacheDirectory);
            }

            if(externalCacheDirectory != null && externalCacheDirectory.exists()) {
                deleteDir(externalCacheDirectory);
            }
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first and stops at the first entry that cannot be deleted, returning false
     * with the rest left in place; a plain file is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }

        if (dir == null)
            return false;
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Reads the first line of the marketkey.txt asset as US-ASCII; a missing asset, a read error
     * or an empty file gives "yandex".
     */
    public static String GetMarketPlace(Activity activity)
    {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("marketkey.txt"), "US-ASCII"));

            // the market key is the first line of the file
            String mLine = reader.readLine();
            if (mLine != null)
            {
                return mLine;
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {}

            }
        }
        return "yandex";
    }


    /**
     * Both "googleplay" and "yandex", in any case, count as Google Play, so the fallback from
     * GetMarketPlace also answers true. The first answer is cached, and later calls ignore the
     * activity.
     */
    public static boolean IsGooglePlayMarketPlace(Activity activity)
    {
        if (isGooglePlay == -1)
        {
            String marketKey = GetMarketPlace(activity);
            if (marketKey.equalsIgnoreCase("googleplay") || marketKey.equalsIgnoreCase("yandex"))
            {
                isGooglePlay = 1;
                return true;
            }

            isGooglePlay = 0;
            return false;
        }

        return isGooglePlay == 1;
    }

    /**
     * Matches only "amazon", ignoring case, and caches the first answer the same way.
     */
    public static boolean IsAmazonMarketPlace(Activity activity)
    {
        if (isAmazon == -1)
        {
            String marketKey = GetMarketPlace(activity);
            if (marketKey.equalsIgnoreCase("amazon"))
            {
                isAmazon = 1;
                return true;
            }

            isAmazon = 0;
            return false;
        }

        return isAmazon == 1;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void getGooglePlayServicesVersion()
    {
    }

    /**
     * Takes the number on the MemTotal line of /proc/meminfo, which that file gives in kB; for
     * example "MemTotal: 3809044 kB" gives 3809044. Returns 0 if the line is absent or reading
     * fails, and the long is narrowed to int.
     */
    public static int GetTotalMemory() {
        long result = 0;
        try {
            // Group 1 captures the letters just before a colon and group 2 the digits after it.
            Pattern p = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = null;
            while ((load = reader.readLine()) != null) {
                Matcher m = p.matcher(load);
                if (m.find()) {
                    String key = m.group(1);
                    String value = m.group(2);
                    if (key.equalsIgnoreCase("memtotal"))
                        result = Long.parseLong(value);
                }

            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (int)result;
    }

    /**
     * Implemented in native code and called only from GL-thread runnables below.
     */
    public static native void native_openGooglePlayReviewStatusCallback(int success);

    /**
     * Native status codes: 0 or 1 follow the launched flow's isSuccessful(), 2 means no cached
     * ReviewInfo yet, and 3 means an exception was thrown. Every code is delivered on the GL
     * thread.
     */
    public static void openGooglePlayReview() {
        // A call with nothing cached only requests a ReviewInfo and reports 2 straight away, so
        // the review can appear on a later call once that request has succeeded. A launched flow
        // reports 0 on success and 1 otherwise.
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reviewInfo != null) {
                        ReviewManagerFactory.create(Config.getActivity()).launchReviewFlow(Config.getActivity(), reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                boolean isSuccess = task.isSuccessful();
                                Helper.runOnGLThread(isSuccess ? new Runnable() {
                                    @Override
                                    public void run() {
                                        native_openGooglePlayReviewStatusCallback(0);
                                    }
                                } : new Runnable() {
                                    @Override
                                    public void run() {
                                        native_openGooglePlayReviewStatusCallback(1);
                                    }
                                });
                            }
                        });
                    } else {
                        ReviewManagerFactory.create(Config.getActivity()).requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(Task<ReviewInfo> task) {
                                // A failed request leaves reviewInfo null, so the next call
                                // requests again.
                                if (task.isSuccessful()) {
                                    // We can get the ReviewInfo object
                                    reviewInfo = task.getResult();
                                }
                            }
                        });
                        // Posted at once, without waiting for the request above to complete.
                        Helper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                native_openGooglePlayReviewStatusCallback(2);
                            }
                        });
                    }
                } catch (final Throwable err) {
                    Helper.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            native_openGooglePlayReviewStatusCallback(3);
                        }
                    });
                }
            }
        });

    }

    /**
     * Tries the first URI and, on any failure to start it, the web URI; a second failure is
     * ignored.
     */
    public static void s3eOpenGooglePlayMarketActivity(final String google_play_appid, final String google_play_appid_web)
    {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(google_play_appid));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    Config.getActivity().startActivity(intent);
                } catch (Throwable t) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(google_play_appid_web));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        Config.getActivity().startActivity(intent);
                    }
                    catch (Throwable t2) {}
                }
            }
        });
    }
}
