/*
 * Replaces ReviewManagerFactory.create so that every caller gets one FakeReviewManager per
 * application context, made on first use. A new one is built only when the application object
 * changes, as it does between test sandboxes. Because of this, the info it hands out and the later
 * launch both go to the same fake.
 */
package com.bratetro.example;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Play Store's in-app review service, which this machine lacks: the review library's own
 * FakeReviewManager answers in its place (see robolectric.properties), one per application, as
 * it launches only the review info that it gave.
 */
@Implements(ReviewManagerFactory.class)
public class PlayStore {
    private static Context application;
    private static FakeReviewManager store;

    @Implementation
    protected static ReviewManager create(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            store = new FakeReviewManager(application);
        }
        return store;
    }
}
