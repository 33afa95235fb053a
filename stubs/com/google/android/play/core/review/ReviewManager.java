/*
 * Stand-in for Play Core's review manager, a store service that is not rebuilt here: the review
 * request succeeds with a ReviewInfo, and the review flow succeeds without showing anything.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import c.d.b.c.a.e.e;

public class ReviewManager {
    ReviewManager(Context context) {
    }

    /**
     * Launches the review flow.
     */
    public e<Void> a(Activity activity, ReviewInfo reviewInfo) {
        Log.d("Review", "review flow launched");
        return new e<Void>(true, null);
    }

    /**
     * Requests the review info.
     */
    public e<ReviewInfo> b() {
        Log.d("Review", "review info requested");
        return new e<ReviewInfo>(true, new ReviewInfo());
    }
}
