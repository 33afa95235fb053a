/*
 * Stand-in for Play Core's review manager factory (b in the game's build).
 */
package com.google.android.play.core.review;

import android.content.Context;

public class b_2 {
    /**
     * The review manager for the context's application.
     */
    public static ReviewManager a(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
