/*
 * Bridges the Cocos2d-x engine and the Android UI thread. It pauses and resumes the GL surface
 * view, posts work to the GL thread, and runs a Callable on the UI thread, returning a typed
 * default on failure or timeout. It also installs a default uncaught-exception handler that
 * ignores the finalizer watchdog's timeout and passes everything else on to the handler that was
 * there before.
 */
package com.bratetro.utility;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Helper {
    /**
     * With no Cocos2d-x activity or no GL surface view, the callback runs at once on the calling
     * thread; otherwise it is handed to the surface view's onPause.
     */
    public static void Pause(Runnable run)
    {
        if (Cocos2dxHelper.getActivity() == null)
        {
            run.run();
            return;
        }
        Cocos2dxActivity _cocosActivity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        if (_cocosActivity.getGLSurfaceView() == null)
        {
            run.run();
            return;
        }

        _cocosActivity.getGLSurfaceView().onPause(run);
    }

    /**
     * Same fallbacks as Pause, handing the callback to the surface view's onResume.
     */
    public static void Resume(Runnable run)
    {
        if (Cocos2dxHelper.getActivity() == null)
        {
            run.run();
            return;
        }

        Cocos2dxActivity _cocosActivity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        if (_cocosActivity.getGLSurfaceView() == null)
        {
            run.run();
            return;
        }

        _cocosActivity.getGLSurfaceView().onResume(run);
    }

    public static void runOnGLThread(final Runnable run)
    {
        Cocos2dxHelper.runOnGLThread(run);
    }

    /**
     * Wraps whatever default handler exists and replaces the process-wide default, so it covers
     * every thread without a handler of its own. When no previous handler existed, every other
     * throwable is dropped here.
     */
    private static void avoidCrashWithGarbadgeCollectionForCurrentThread()
    {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (thread.getName().equals("FinalizerWatchdogDaemon") && throwable instanceof TimeoutException)
                    return; // Swallow the finalizer watchdog timeout instead of crashing
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Runs the task inline when already on the main looper. From any other thread it posts the
     * task and waits at most 60 ms. A timeout, interruption or exception from the call returns
     * defaultValue, and a task that timed out can still run later with its result discarded.
     */
    public static <T> T runOnUIThread(final Callable <T> call, T defaultValue) {
        FutureTask<T> futureTask = new FutureTask<T>(call);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            futureTask.run();
            try {
                return futureTask.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                Log.e("Error", "Call has thrown an exception", cause);
                e.printStackTrace();
                return defaultValue;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return defaultValue;
            } catch (Throwable e) {
                Log.e("Error", "Call has thrown an exception", e.getCause());
                e.printStackTrace();
                return defaultValue;
            }
        } else {
            Config.getActivity().runOnUiThread(futureTask);
            try {
                return futureTask.get(60, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                Log.e("Error Async", "Call has thrown an exception", cause);
                return defaultValue;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return defaultValue;
            } catch (Throwable e) {
                Log.e("Error Async", "Call has thrown an exception", e.getCause());
                e.printStackTrace();
                return defaultValue;
            }
        }
    }

    public static void runOnUIThreadVoid(final Runnable call)
    {
        Config.getActivity().runOnUiThread(call);
    }

    /**
     * Integer overload that uses 0 as the default, the same as runOnUIThreadInt.
     */
    public static Integer runOnUIThread(final Callable <Integer> call) {
        return runOnUIThreadInt(call);
    }

    public static Boolean runOnUIThreadBool(final Callable <Boolean> call) {
        return runOnUIThread(call, new Boolean(false));
    }

    public static Float runOnUIThreadFloat(final Callable <Float> call) {
        return runOnUIThread(call, new Float(0));
    }

    public static Integer runOnUIThreadInt(final Callable <Integer> call) {
        return runOnUIThread(call, new Integer(0));
    }

    public static Integer runOnUIThreadInt(final Callable <Integer> call, Integer val) {
        return runOnUIThread(call, val);
    }

    /**
     * An empty string is the default.
     */
    public static String runOnUIThreadString(final Callable <String> call) {
        return runOnUIThread(call, new String(""));
    }

    public static String runOnUIThreadString(final Callable <String> call, String val) {
        return runOnUIThread(call, val);
    }

    public static void setupThreadManipulationToOptimizePerfomance()
    {
        avoidCrashWithGarbadgeCollectionForCurrentThread();
    }
}
