/*
 * Records the callbacks that the Java layer makes into the native side. The shadow classes replace
 * Admob's and Utility's native_* methods, and each one routes to hear. hear formats the call,
 * appends it to the shared calls list and prints it. Tests compare calls against expected strings,
 * and Game.controller empties the list before each start.
 */
package com.bratetro.example;

import com.bratetro.utility.Utility;
import com.bratetro.utility.ads.Admob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native game's side: the native_* methods that the Java layer calls back. Each call is
 * recorded with its arguments and printed. Robolectric puts these shadows in place of the native
 * methods (see robolectric.properties).
 */
public class NativeGame {
    /** Each call heard so far, in order, written as name(arguments). */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Arrays.deepToString writes the arguments as [a, b], with nested arrays expanded and nulls
     * written as null. The brackets are then cut off, so hear("rewarded", 5) gives rewarded(5),
     * and a call with no arguments gives consentShown().
     */
    public static void hear(String name, Object... args) {
        String text = Arrays.deepToString(args);
        String call = name + "(" + text.substring(1, text.length() - 1) + ")";
        calls.add(call);
        System.out.println("native <- " + call);
    }

    @Implements(Admob.class)
    public static class AdmobSide {
        @Implementation
        protected static void native_consentShownCallback() {
            hear("consentShown");
        }

        @Implementation
        protected static void native_consentClosedCallback() {
            hear("consentClosed");
        }

        @Implementation
        protected static void native_consentAcceptedCallback() {
            hear("consentAccepted");
        }

        @Implementation
        protected static void native_consentRevokedCallback() {
            hear("consentRevoked");
        }

        @Implementation
        protected static void native_rewardedCallback(int coin) {
            hear("rewarded", coin);
        }

        @Implementation
        protected static void native_rewardedCloseCallback() {
            hear("rewardedClose");
        }
    }

    @Implements(Utility.class)
    public static class UtilitySide {
        @Implementation
        protected static void native_openGooglePlayReviewStatusCallback(int success) {
            hear("reviewStatus", success);
        }
    }
}
