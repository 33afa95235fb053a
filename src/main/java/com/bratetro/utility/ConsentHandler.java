/*
 * Gates ad requests on a consent decision, serving callers through the single shared instance.
 * Callers register a named completion with updateConsent. Once an age is known and the app is not
 * the paid version, an age under 16 completes at once. Otherwise a consent info update is
 * requested, and when ConsentInformation reports i() with an UNKNOWN status, AppGDPRActivity is
 * started so the user can choose. The immediate paths, the no-form update result and both
 * AppGDPRActivity choice callbacks end in notifyCompletion, which on the UI thread fires
 * onAccepted or onRevoked and then replays the pending completions, oldest first, through a queue
 * drained one command per step. The two boolean flags stop a second update request from starting
 * while one is outstanding, and let later calls complete at once after consent is settled.
 */
package com.bratetro.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Pair;

import c.f.a.m;

import com.bratetro.utility.gdpr.AppGDPRActivity;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ConsentHandler {
    public Runnable onShown;
    public Runnable onClosed;
    public Runnable onAccepted;
    public Runnable onRevoked;

    /**
     * Becomes true once consent is settled: an under-16 age, a choice in the form, or an update
     * that needs no form. After that, updateConsent notifies straight away; only reset clears it.
     */
    private boolean canSendAdRequest = false;
    /**
     * Cleared while a consent info update is outstanding so repeated updateConsent calls do not
     * start another one; set back on failure and by reset.
     */
    private boolean canStartSendConsentRequest = true;
    /**
     * -1 means no age given yet; updateConsent then only stores the completion and waits for
     * setAge.
     */
    private int age = -1;
    private boolean isPaidVersion = false;

    private static final String AdmobPublisherId = "pub-0000000000000000";

    public final static int CONSENT_PERSONALIZED = 0;
    public final static int CONSENT_NON_PERSONALIZED = 1;

    /**
     * Grows with each updateConsent call and gives completions their replay order.
     */
    long completionIndex = 0;

    /**
     * Pairs a registration index with a completion so that sorting replays completions in the
     * order updateConsent stored them.
     */
    class CompletionValue extends Pair<Long, ConsentHandlerCompletion> implements Comparable<CompletionValue>
    {
        public CompletionValue(Long l, ConsentHandlerCompletion r) {
            super(l, r);
        }

        @Override
        public int compareTo(CompletionValue other) {
            // Compares the unboxed indexes in ascending order; indexes 3 and 7 give -1, so index 3
            // runs first.
            return first < other.first ? -1 : (first > other.first ? 1: 0);
        }
    }

    /**
     * Keyed by the caller's name, so registering the same name again replaces an unserved
     * completion, and its new index moves it to the back.
     */
    private HashMap <String, CompletionValue> completion = new HashMap<>();
    private ArrayList <Runnable> commands = new ArrayList<>();

    public static ConsentHandler shared = new ConsentHandler();

    private ConsentForm form = null;

    public static void Init(Context activity)
    {
        AppGDPRActivity.Init(activity);
    }

    /**
     * Maps the stored status to the public constants. With no activity, or when i() is false, it
     * returns 0, which is the same value as CONSENT_PERSONALIZED; an UNKNOWN status maps to
     * CONSENT_NON_PERSONALIZED.
     */
    private int consentStatus()
    {

        Activity activity = Config.getActivity();
        if (activity == null || !ConsentInformation.f(activity).i())
        {
            return 0;
        }

        switch (ConsentInformation.f(activity).c())
        {
            case PERSONALIZED:
                return CONSENT_PERSONALIZED;
            case NON_PERSONALIZED:
                return CONSENT_NON_PERSONALIZED;
            case UNKNOWN:
                return CONSENT_NON_PERSONALIZED;
            default:
                return 0;
        }

    }

    /**
     * Returns the upper-case hex MD5 of ANDROID_ID, hashing the literal "emulator" instead when
     * the resolver or the id is null.
     */
    private String getHashedDeviceId(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        if(contentResolver == null)
            return md5("emulator");
        String deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if (deviceId == null)
            deviceId = "emulator";
        return md5(deviceId);
    }

    /**
     * Each choice callback stores the chosen status, marks ads as allowed, runs onClosed and only
     * then notifyCompletion, so listeners see the form close before completions are replayed.
     */
    private void loadConsent(final Context activity)
    {
        List<AdProvider> consentProviders = ConsentInformation.f(activity)
                .b();
        if (consentProviders != null)
        {
            // Collecting into a set first drops entries that compare equal; the resulting list
            // order is whatever the set yields.
            Set <m> set = new HashSet<>();
            for (AdProvider provider : consentProviders) {
                set.add(new m(provider.b(), provider.c()));
            }
            AppGDPRActivity.admobSubnetworks = new ArrayList<>(set);
        }

        AppGDPRActivity.privacyURL = "http://studio.example/privacypolicy";
        AppGDPRActivity.onPersonalized = new Runnable() {
            @Override
            public void run() {
                ConsentInformation.f(activity) .r(ConsentStatus.PERSONALIZED);
                canSendAdRequest = true;
                if (onClosed != null)
                    onClosed.run();
                notifyCompletion();
            }
        };
        AppGDPRActivity.onNonPersonalized = new Runnable() {
            @Override
            public void run() {
                ConsentInformation.f(activity) .r(ConsentStatus.NON_PERSONALIZED);
                canSendAdRequest = true;
                if (onClosed != null)
                    onClosed.run();
                notifyCompletion();
            }
        };

        // Starting an activity is asynchronous, so onShown runs before the form is actually on
        // screen.
        Intent i = new Intent(Config.getActivity(), AppGDPRActivity.class);
        Config.getActivity().startActivity(i);
        if (onShown != null)
            onShown.run();

    }

    /**
     * Formats each digest byte as two upper-case hex digits, so the 16-byte digest gives 32
     * characters; a byte of -1 becomes "FF" and 10 becomes "0A". Returns null when MD5 is
     * unavailable.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = String.format(Locale.US, "%02X", aMessageDigest);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /**
     * Does nothing without an activity; otherwise all of the work is posted to the UI thread.
     */
    private void notifyCompletion()
    {
        final Context activity = Config.getActivity();
        if (activity == null)
            return;

        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An under-age tag counts as accepted even when the stored status is still
                // unknown.
                if (!isRevoked() || tagForUnderAgeOfConsent()) {
                    if (onAccepted != null)
                        onAccepted.run();
                } else {
                    if (onRevoked != null)
                        onRevoked.run();
                }

                form = null;
                // Copying and clearing up front means completions registered after this point stay
                // in the map for the next notification instead of being lost.
                List <CompletionValue> copyCompletion = new ArrayList<>(completion.values());
                completion.clear();
                Collections.sort(copyCompletion);

                for (CompletionValue value: copyCompletion) {
                    final ConsentHandlerCompletion second = value.second;
                    // The status values are captured now, when the command is queued, not when it
                    // later runs.
                    final int consent = consentStatus();
                    final boolean underAge = tagForUnderAgeOfConsent();
                    final boolean gdpr = requireGDPR();
                    commands.add(new Runnable() {
                        @Override
                        public void run() {
                            second.onGettingConsentStatus(consent, underAge, gdpr);
                        }
                    });
                }
                executeCommands();
            }
        });
    }

    /**
     * False for an under-age tag or no activity; otherwise whatever i() reports.
     */
    private boolean requireGDPR()
    {
        if (tagForUnderAgeOfConsent())
        {
            return false;
        }

        Activity activity = Config.getActivity();
        if (activity == null)
        {
            return false;
        }

        return ConsentInformation.f(activity).i();
    }

    private boolean tagForUnderAgeOfConsent()
    {
        Activity activity = Config.getActivity();
        if (activity == null)
        {
            return false;
        }

        return ConsentInformation.f(activity).j();
    }

    /**
     * Runs queued commands one at a time: each step runs the head, removes it and schedules the
     * next step. Steps are 60 ms apart when Config provides a handler, and synchronous and
     * recursive when it does not.
     */
    void executeCommands()
    {
        if (commands.isEmpty())
            return;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Checked again because the list can be emptied, for example by onDestroy, before
                // the delayed step fires.
                if (commands.isEmpty())
                    return;
                commands.get(0).run();
                commands.remove(0);
                executeCommands();
            }
        };

        if (Config.getHandler() != null) {
            Config.getHandler().postDelayed(r, 60);
        } else {
            r.run();
        }
    }

    /**
     * True only when i() holds and the stored status is still UNKNOWN; false without an activity.
     */
    public boolean isRevoked()
    {
        Activity activity = Config.getActivity();
        if (activity == null)
            return false;

        return ConsentInformation.f(activity).i() &&
                ConsentInformation.f(activity) .c() == ConsentStatus.UNKNOWN;
    }

    /**
     * Drops queued commands, waiting completions and all listeners so nothing fires after
     * teardown; age and the two consent flags keep their values.
     */
    public void onDestroy()
    {
        commands.clear();
        completion.clear();
        onShown = null;
        onClosed = null;
        onAccepted = null;
        onRevoked = null;
        form = null;
    }

    /**
     * Clears the stored consent through p() and AppGDPRActivity.Reset and reports onRevoked. It
     * then starts a fresh request with a no-op completion so the form can appear again. Does
     * nothing without an activity.
     */
    public void reset()
    {
        Activity me = Config.getActivity();
        if (me == null)
            return;

        canSendAdRequest = false;
        canStartSendConsentRequest = true;
        ConsentInformation.f(me) .p();
        AppGDPRActivity.Reset();

        if (onRevoked != null) {
            onRevoked.run();
        }
        updateConsent(new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(int consent, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {
            }
        }, "ResettingConsent");
    }

    /**
     * The age is stored even without an activity, but a new request starts only when an activity
     * exists and some completion is still waiting, such as one parked while age was -1.
     */
    public void setAge(int n)
    {
        age = n;
        Activity me = Config.getActivity();
        if (me == null)
            return;

        if (!completion.isEmpty())
        {
            updateConsent(new ConsentHandlerCompletion() {
                @Override
                public void onGettingConsentStatus(int consent, boolean tagForUnderAgeOfConsent, boolean requestAgeGDPRConsent) {

                }
            }, "Update age");
        }
    }

    /**
     * Once set, updateConsent still stores completions but returns before ever notifying them.
     */
    public void setPaidVersion()
    {
        isPaidVersion = true;
    }

    /**
     * The completion is stored before any check, so every early return below leaves it waiting for
     * a later notification.
     */
    public void updateConsent(ConsentHandlerCompletion consent, String name)
    {
        completion.put(name, new CompletionValue(completionIndex, consent));
        completionIndex++;

        final Context me = Config.getActivity();
        if (me == null)
            return;

        if (isPaidVersion)
            return;

        if (age < 0)
        {
            return;
        }

        if (canSendAdRequest)
        {
            notifyCompletion();
            return;
        }

        if (!canStartSendConsentRequest)
            return;

        // Example: age 15 sets the tag to true and completes without a network request; age 16
        // goes on to the consent info update.
        boolean setting = age < 16 ? true : false;
        ConsentInformation.f(me).t(setting);
        if (setting == true)
        {
            canSendAdRequest = true;
            notifyCompletion();
            return;
        }

        // Blocks overlapping requests until the listener answers; after a successful update it
        // stays false until reset.
        canStartSendConsentRequest = false;
        String[] publisherIds = {AdmobPublisherId};
        final Context activity = me;
        ConsentInformation.f(activity).n(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (ConsentInformation.f(activity).i()  &&
                        ConsentInformation.f(activity) .c() == ConsentStatus.UNKNOWN) {
                    // show consent
                    loadConsent(activity);
                } else {
                    canSendAdRequest = true;
                    notifyCompletion();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // Lets a later updateConsent retry; waiting completions are not told about the
                // failure.
                canStartSendConsentRequest = true;
            }
        });
    }
}
