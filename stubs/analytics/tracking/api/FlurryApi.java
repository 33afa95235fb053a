/*
 * Stand-in for the Flurry analytics SDK (analytics.tracking.api in the game's build), an
 * analytics service that is not rebuilt here: no server; each call is written to the log. A
 * session starts only after initWith with a key, and then tells the session listener.
 */
package analytics.tracking.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryApi {
    private static final String TAG = "FlurryApi";
    private static String apiKey;
    private static SessionListener sessionListener;

    public static class Builder {
        private SessionListener listener;

        public Builder setLoggingEnabled(boolean enabled) {
            return this;
        }

        public Builder setCrashReportingEnabled(boolean enabled) {
            return this;
        }

        public Builder setSessionTimeout(long seconds) {
            return this;
        }

        public Builder setLogLevel(int level) {
            return this;
        }

        public Builder setSessionListener(SessionListener listener) {
            this.listener = listener;
            return this;
        }

        public void initWith(Context context, String key) {
            Log.d(TAG, "init " + key);
            apiKey = key;
            sessionListener = listener;
        }
    }

    public static void startSession(Context context) {
        if (apiKey == null || apiKey.isEmpty()) {
            Log.d(TAG, "session not started: no key");
            return;
        }
        Log.d(TAG, "session started");
        final SessionListener listener = sessionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSessionStarted();
                }
            });
        }
    }

    public static void endSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void logEvent(String name) {
        Log.d(TAG, "event " + name);
    }

    public static void logEvent(String name, Map<String, String> parameters) {
        Log.d(TAG, "event " + name + " " + new TreeMap<>(parameters));
    }

    public static void logTimedEvent(String name, boolean timed) {
        Log.d(TAG, "timed event " + name);
    }

    public static void logTimedEvent(String name, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, "timed event " + name + " " + new TreeMap<>(parameters));
    }

    public static void endTimedEvent(String name) {
        Log.d(TAG, "end timed event " + name);
    }

    public static void logError(String name, String message, String detail) {
        Log.d(TAG, "error " + name + ": " + message);
    }

    public static void setAge(int age) {
        Log.d(TAG, "age " + age);
    }

    public static void setGender(byte gender) {
        Log.d(TAG, "gender " + gender);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user id " + userId);
    }
}
