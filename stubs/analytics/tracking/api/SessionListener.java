/*
 * Stand-in for the Flurry analytics SDK (analytics.tracking.api in the game's build): the
 * listener told when a session has started.
 */
package analytics.tracking.api;

public interface SessionListener {
    void onSessionStarted();
}
