/*
 * Stand-in for the Google consent SDK's consent information, one per process. The status and the
 * under-age tag are kept in SharedPreferences. The user counts as in the EEA or unknown unless
 * setInEeaOrUnknown says otherwise, and there are no ad providers unless setAdProviders adds
 * some. The info request answers the stored status, and fails without a publisher id; it uses
 * no network.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    /**
     * These are test hooks read as they stand, where the consent SDK learns location and providers
     * from its info request.
     */
    private static boolean inEeaOrUnknown = true;
    private static List<AdProvider> adProviders = new ArrayList<>();
    private Context context;

    /**
     * The instance, bound to the application of the given context.
     */
    public static synchronized ConsentInformation f(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setInEeaOrUnknown(boolean value) {
        inEeaOrUnknown = value;
    }

    public static void setAdProviders(List<AdProvider> providers) {
        adProviders = new ArrayList<>(providers);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    /**
     * The ad technology providers.
     */
    public List<AdProvider> b() {
        return new ArrayList<>(adProviders);
    }

    /**
     * The stored consent status, UNKNOWN when none is stored.
     */
    public ConsentStatus c() {
        return ConsentStatus.valueOf(preferences().getString("status", ConsentStatus.UNKNOWN.name()));
    }

    /**
     * Whether the user is in the EEA or the location is unknown.
     */
    public boolean i() {
        return inEeaOrUnknown;
    }

    /**
     * Whether the user is tagged under the age of consent.
     */
    public boolean j() {
        return preferences().getBoolean("under_age", false);
    }

    /**
     * Requests the consent info for the publisher ids; the listener is told on the main looper.
     */
    public void n(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Only the first id is checked; any later ones are ignored.
        final boolean hasPublisherId = publisherIds != null && publisherIds.length > 0
                && publisherIds[0] != null && !publisherIds[0].isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasPublisherId) {
                    listener.onConsentInfoUpdated(c());
                } else {
                    listener.onFailedToUpdateConsentInfo("No publisher id");
                }
            }
        });
    }

    /**
     * Forgets the stored status and tag.
     */
    public void p() {
        preferences().edit().clear().apply();
    }

    /**
     * Stores the consent status.
     */
    public void r(ConsentStatus status) {
        preferences().edit().putString("status", status.name()).apply();
    }

    /**
     * Tags the user as under the age of consent, or not.
     */
    public void t(boolean underAge) {
        preferences().edit().putBoolean("under_age", underAge).apply();
    }
}
