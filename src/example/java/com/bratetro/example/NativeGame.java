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
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            String text = Arrays.deepToString(args);
            return name + "(" + text.substring(1, text.length() - 1) + ")";
        }
    }

    public static final List<Call> calls = new ArrayList<>();

    public static void hear(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("native <- " + call);
    }

    /** The names of the calls heard so far, in order. */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Call call : calls) names.add(call.toString());
        return names;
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
