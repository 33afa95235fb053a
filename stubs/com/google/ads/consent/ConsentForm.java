/*
 * Stand-in for the Google consent SDK's consent form; the game shows its own screen instead.
 */
package com.google.ads.consent;

/**
 * No builder, load or show here, unlike the consent SDK's form.
 */
public class ConsentForm {
}
