/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter: the class that keys the AdMob network
 * extras of a request.
 */
package com.google.ads.mediation.admob;

/**
 * Has no getters here, unlike the SDK's AdError with getCode and getMessage.
 */
public class AdMobAdapter {
}
