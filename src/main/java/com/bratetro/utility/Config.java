/*
 * Static holder, shared across the Java layer, for the current activity and a main-looper Handler.
 * Both are null until AppActivity.onCreate sets them, and each later create replaces them.
 */
package com.bratetro.utility;

import android.app.Activity;
import android.os.Handler;

/**
 * The running game activity and a main-thread Handler, set by the game's activity when it is
 * created.
 */
public class Config {
    private static Activity activity;
    private static Handler handler;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Config.activity = activity;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        Config.handler = handler;
    }
}
