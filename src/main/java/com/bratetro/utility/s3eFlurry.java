/*
 * Wraps Flurry analytics calls so each runs on the activity's UI thread, and only once a session
 * is live, queueing calls made earlier. s3eFlurryStart hands the API key to runWhenSessionReady,
 * which asks ConsentHandler for the consent status and, if allowed, builds and starts the agent.
 * The agent's session-started listener calls flushPendingTasks, which marks the session live and
 * replays the queue. The other methods that have bodies wrap one FlurryAgent call in a Runnable
 * with a null key, and s3eFlurryEnd resets the state so a later start begins again.
 */
package com.bratetro.utility;

import android.util.Log;

import com.flurry.android.Constants;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class s3eFlurry
{
    /**
     * Goes from -1 to 0 when the agent is built, from 0 to 1 in flushPendingTasks, and back to -1
     * in s3eFlurryEnd.
     */
    private int sessionState = -1; // -1:not started, 0: session starting, 1: session started
    /**
     * Holds calls made before the session went live; runWhenSessionReady stops adding at 32
     * entries, so later calls are dropped until the flush.
     */
    private List<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * Picks one of three paths: with a live session the task runs at once; with a key and no start
     * in progress, a consent check and start begin, and the task is neither run nor queued;
     * otherwise the task is queued.
     */
    private void runWhenSessionReady(final Runnable task, final String apiKey)
    {
        // Without an activity there is no UI thread to post to, so the call is discarded rather
        // than queued.
        if (Config.getActivity() == null)
            return;
        
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (sessionState == 1) {
                    if (task != null)
                        task.run();
                }
                else if (apiKey != null && sessionState != 0)
                {
                    ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion() {
                        @Override
                        public void onGettingConsentStatus(int status, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
                            // On Google Play builds, an under-age user or status 1 returns here
                            // with sessionState still -1, so later tasks keep queueing.
                            if (Utility.IsGooglePlayMarketPlace(Config.getActivity()) && (tagForUnderAgeOfConsent || (status == 1))) {
                                return;
                            }

                            // start session
                            sessionState = 0;
                            // sessionState was set to 0 just before this, so a second start call
                            // during startup falls through to the queue branch instead of building
                            // the agent twice.
                            FlurryAgent.Builder builder = new FlurryAgent.Builder();
                            builder.withLogEnabled(true);
                            builder.withCaptureUncaughtExceptions(true);
                            // A session resumes only if the app comes back within 10 ms, so almost
                            // every return to the foreground counts as a new session.
                            builder.withContinueSessionMillis(10L);
                            builder.withLogLevel(Log.VERBOSE);
                            
                            builder.withListener(new FlurryAgentListener() {
                                @Override
                                public void onSessionStarted() {
                                    // The agent fires this only after a real session start, so
                                    // queued calls never reach FlurryAgent before it is set up.
                                    flushPendingTasks();
                                }
                            });
                            
                            builder.build(Config.getActivity(), apiKey);
                            FlurryAgent.onStartSession(Config.getActivity());
                        }
                    }, "FlurryEnable");
                }
                else {
                    // A null task, as from a key-less call that lands here, is never stored, so
                    // the replay loop needs no null check.
                    if (task != null && pendingTasks.size() < 32) {
                        pendingTasks.add(task);
                    }
                }
            }
        });
    }
    
    private void flushPendingTasks()
    {
        if (Config.getActivity() == null)
            return;
        
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Queued tasks are plain Runnables run directly, so they replay in arrival order
                // and are not queued again; the list is then cleared.
                sessionState = 1;
                for(Runnable runnable : pendingTasks) {
                    runnable.run();
                }
                pendingTasks.clear();
            }
        });
    }
    
    public void s3eFlurryAppCircleEnable (){}

    public void s3eFlurryEnd (){
        if (Config.getActivity() == null)
            return;

        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the session only if a start was at least begun, so calling end twice, or
                // before start, does nothing.
                if (sessionState != -1) {
                    FlurryAgent.onEndSession(Config.getActivity());
                    Log.d("s3eFlurry","////// App Circle Session Ended //////");
                    sessionState = -1;
                }
            }
        });
    }

    public void s3eFlurryEndTimedEvent(final String eventName)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.endTimedEvent(eventName);
            }
        }, null);
    }
    
    public void s3eFlurryLogError(final String errorName, final String message)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.onError(errorName, message, "");
            }
        }, null);
    }
    
    public void s3eFlurryLogEvent(final String eventName, final boolean timed)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                // An untimed event uses the one-argument overload; a timed one must later be
                // closed with s3eFlurryEndTimedEvent.
                if (!timed)
                    FlurryAgent.logEvent(eventName);
                else
                    FlurryAgent.logEvent(eventName, timed);
            }
        }, null);
    }
    
    public void s3eFlurryLogEventWithParam(final String eventName, final String keys, final String values, final boolean timed)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
            
                // Pairs are split on newlines and matched by index up to the shorter list: keys
                // "a\nb\nc" with values "1\n\n3" give {a=1, c=3}, since b's value is empty. split
                // drops trailing empty strings.
                String[] keysList = keys.split("\n");
                String[] valuesList = values.split("\n");
            
                int length = keysList.length;
                if (length > valuesList.length)
                    length = valuesList.length;
            
                for (int i = 0; i < length; i++)
                {
                    if (!keysList[i].isEmpty() && !valuesList[i].isEmpty())
                        parameters.put(keysList[i], valuesList[i]);
                }

                if (!timed)
                    FlurryAgent.logEvent(eventName, parameters);
                else
                    FlurryAgent.logEvent(eventName, parameters, timed);
            }
        }, null);
    }

    public void s3eFlurrySetDefaultText(String text){}

    public void s3eFlurrySetLocation (){}

    public void s3eFlurrySetSessionReportOnClose (){}

    public void s3eFlurrySetSessionReportOnPause (){}

    public void s3eFlurrySetUserAge (final int age)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.setAge(age);
            }
        }, null);
    }

    public void s3eFlurrySetUserGender (final boolean male)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                // true maps to MALE and false to FEMALE; there is no way to leave the gender
                // unset.
                FlurryAgent.setGender(male ? Constants.MALE : Constants.FEMALE);
            }
        }, null);
    }

    public void s3eFlurrySetUserID (final String userId)
    {
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.setUserId(userId);
            }
        }, null);
    }
    
    public void s3eFlurryShowAdBanner(String adSpace, boolean flag, int position){}

    public void s3eFlurryShowOfferWall (){}

    public void s3eFlurryStart (final String apiKey)
    {
        // The task is empty, so only the key matters: with a live session nothing happens, and
        // while a start is pending the empty task is queued.
        runWhenSessionReady(new Runnable() {
            @Override
            public void run() {}
        }, apiKey);
    }
}
