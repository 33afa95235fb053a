/*
 * Wraps Firebase Analytics so the instance is created, used and cleared on the activity's UI
 * thread. s3eGoogleAnalitycStart obtains the instance and calls OptOutAnalityc, which, until
 * consent has been applied once and only on devices passing its version and memory checks, asks
 * ConsentHandler for status and then enables collection with an allow_personalized_ads user
 * property. Event logging repeats that consent step before turning newline-separated key and value
 * strings into event parameters.
 */
package com.bratetro.utility.ads;

import android.os.Bundle;

import com.bratetro.utility.Config;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.ConsentHandlerCompletion;
import com.bratetro.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

class s3eGoogleAnalityc {
    private FirebaseAnalytics analytics;
    private static boolean consentApplied;
    /**
     * -1 means not yet read; the total memory is queried once and shared by every instance.
     */
    private static int cachedTotalMemory = -1;

    public void OptOutAnalityc(){
        if (Utility.getAndroidVersion() < 23) {
            return;
        }
        if (cachedTotalMemory == -1) {
            cachedTotalMemory = Utility.GetTotalMemory();
        }
        // A positive total below 700*1024 skips the consent step, leaving collection untouched; a
        // zero or negative result does not skip it.
        if (cachedTotalMemory > 0 && cachedTotalMemory < 700 * 1024) {
            return;
        }
        if (analytics == null) {
            return;
        }
        if(consentApplied){
            return;
        }

        ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(int state, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
                // The instance may have been cleared by s3eGoogleAnalitycEnd before the consent
                // status arrives.
                if (analytics == null) {
                    return;
                }
                // True only for personalized consent (state 0) from a user not tagged as under age.
                boolean allow_personalized = !tagForUnderAgeOfConsent && state == 0;
                consentApplied = true;
                analytics.setUserProperty("allow_personalized_ads", allow_personalized ? "true"
                        : "false");
                analytics.setAnalyticsCollectionEnabled(true);
            }
        }, "EnableAnalitics");
    }

    public void s3eGoogleAnalitycEnd(){
        if (Config.getActivity() == null) {
            return;
        }
        Config.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                analytics = null;		
            }
        });
    }
    
    public void s3eGoogleAnalitycLogEvent(final String itemId, final String itemName, final String contentType, final String extraKeys, final String extraValues, final int type){
        if (Config.getActivity() == null) {
            return;
        }
        Config.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if(analytics != null){
                        OptOutAnalityc();

                        Bundle params = new Bundle();

                        // Keys and values are paired by index and truncated to the shorter list,
                        // and a pair with an empty side is skipped. Example: keys "a\nb\nc" with
                        // values "1\n\n3" give a=1 and c=3.
                        String keys[] = extraKeys.split("\n");
                        String values[] = extraValues.split("\n");

                        int count = keys.length;

                        if (count > values.length) {
                            count = values.length;
                        }

                        for (int i = 0; i < count; i++) {
                            if (!keys[i].equals("") && !values[i].equals("")) {
                                params.putString(keys[i], values[i]);
                            }
                        }

                        // Put after the extras, so these fixed keys replace extras of the same
                        // name; itemName becomes the event name.
                        params.putString("item_id", itemId);
                        params.putString("content_type", contentType);

                        analytics.logEvent(itemName, params);
                    }
                } catch (Throwable err) {

                }
            }
        });
    }

    public void s3eGoogleAnalitycStart(final String packageName) {
        if(Config.getActivity() == null) {
            return;
        }

        Config.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Assigned before OptOutAnalityc because that method returns early while
                    // analytics is null.
                    analytics = FirebaseAnalytics.getInstance(Config.getActivity());
                    OptOutAnalityc();
                    return;
                } catch (Throwable err) {

                }
            }
        });
    }
    
}
