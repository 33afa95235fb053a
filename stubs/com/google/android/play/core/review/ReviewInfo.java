/*
 * Stand-in for Play Core's in-app review info (com.google.android.play.core.review), handed from
 * the review request to the review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
