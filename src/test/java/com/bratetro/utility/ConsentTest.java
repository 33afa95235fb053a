/*
 * Checks the consent flow end to end. Tests start the game, register named completions with
 * ConsentHandler.shared.updateConsent and set an age through Admob. They then inspect the consent
 * screen, the values each completion receives (consent, under age, GDPR) and the native callbacks
 * in NativeGame.calls. In these tests the positive button reports consent 0 and the negative
 * button 1. No screen is shown under 16, outside the EEA or with a stored status, and nothing
 * happens in the paid version.
 */
package com.bratetro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratetro.Game;
import com.bratetro.example.GameHost;
import com.bratetro.example.NativeGame;
import com.bratetro.utility.ads.Admob;
import com.bratetro.utility.gdpr.AppGDPRActivity;
import com.bratetro.walkingball.AppActivity;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final List<String> told = new ArrayList<>();
    private AppActivity activity;

    /**
     * Each call is recorded as name, consent, under-age flag and GDPR flag, for example first 1
     * false true.
     */
    private ConsentHandlerCompletion recorder(final String name) {
        return new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(int consent, boolean underAge, boolean gdpr) {
                told.add(name + " " + consent + " " + underAge + " " + gdpr);
            }
        };
    }

    /** The game's start of the flow: admobInit and the age, with two completions waiting. */
    private void askForConsent(int age) {
        // Both completions are registered before the age is set, so they wait for the outcome of
        // the flow.
        Admob.admobInit(activity, "app", "banner", "interstitial", "rewarded");
        ConsentHandler.shared.updateConsent(recorder("first"), "first");
        ConsentHandler.shared.updateConsent(recorder("second"), "second");
        Admob.admob_setAgeRating("T", age);
        Game.idle();
    }

    private AlertDialog consentScreen() {
        // Fails unless the last started activity is the consent screen; the latest dialog is then
        // the one that screen shows.
        assertNotNull(GameHost.opened(activity, AppGDPRActivity.class));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstConsentOpensTheScreenAndTellsEveryoneTheChoice() {
        activity = Game.start();
        // The same provider is given twice, and the message must list it on the AdMob advertising
        // line.
        ConsentInformation.setAdProviders(Arrays.asList(new AdProvider("Vendor", "https://vendor.example"),
                new AdProvider("Vendor", "https://vendor.example")));
        askForConsent(20);

        AlertDialog dialog = consentScreen();
        String text = shadowOf(dialog).getMessage().toString();
        assertTrue(text, text.contains("AdMob (Advertising): Vendor\n"));
        assertTrue(text, text.contains("Chartboost") && text.contains("Network H") && text.contains("http://studio.example/privacypolicy"));
        // No completion is told while the dialog is open; they are told only after a button is
        // tapped.
        assertTrue(told.isEmpty());
        // Declining stores NON_PERSONALIZED and tells both completions, in registration order,
        // consent 1, not under age, GDPR applies.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();

        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.f(activity).c());
        assertEquals(Arrays.asList("first 1 false true", "second 1 false true"), told);
        assertEquals(Arrays.asList("consentShown()", "consentClosed()", "consentAccepted()"), NativeGame.calls);
    }

    @Test
    public void noScreenUnder16OutsideTheEeaOrWithAStoredStatus() {
        activity = Game.start();
        // At age 15 no screen opens. The completions get 1 with the under-age flag set and GDPR
        // off, and only consentAccepted reaches the native side.
        askForConsent(15);
        assertTrue(ConsentInformation.f(activity).j());
        assertEquals(Arrays.asList("first 1 true false", "second 1 true false"), told);
        assertEquals(Arrays.asList("consentAccepted()"), NativeGame.calls);

        told.clear();
        // Game.start resets the static state and NativeGame.calls but not told, which this class
        // clears itself.
        activity = Game.start();
        // Outside the EEA, the completions get 0 with both flags off, and only consentAccepted
        // reaches the native side.
        ConsentInformation.setInEeaOrUnknown(false);
        askForConsent(20);
        assertEquals(Arrays.asList("first 0 false false", "second 0 false false"), told);
        assertEquals(Arrays.asList("consentAccepted()"), NativeGame.calls);

        told.clear();
        activity = Game.start();
        // With PERSONALIZED set through r beforehand, the completions get 0 with GDPR on, and no
        // activity is started.
        ConsentInformation.f(activity).r(ConsentStatus.PERSONALIZED);
        askForConsent(20);
        assertEquals(Arrays.asList("first 0 false true", "second 0 false true"), told);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void revokeClearsTheChoiceAndShowsTheScreenAgain() {
        activity = Game.start();
        askForConsent(20);
        // Personalized consent is given first so that the revoke has a choice to clear; the calls
        // list is then emptied so only the revoke's callbacks are checked.
        consentScreen().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertFalse(ConsentHandler.shared.isRevoked());
        NativeGame.calls.clear();

        // Revoking reports consentRevoked, marks the handler revoked and starts the consent screen
        // again, which reports consentShown.
        Admob.admob_consentRevoke();
        Game.idle();

        assertTrue(ConsentHandler.shared.isRevoked());
        assertEquals(Arrays.asList("consentRevoked()", "consentShown()"), NativeGame.calls);
        assertTrue(consentScreen().isShowing());
    }

    @Test
    public void aScreenOpenedWithAStoredChoiceReportsItWithoutADialog() {
        activity = Game.start();
        askForConsent(20);
        consentScreen().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The dialog count before the screen is opened directly, used to show that no new dialog
        // appears.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppGDPRActivity.onPersonalized = new Runnable() {
            @Override
            public void run() {
                told.add("personalized");
            }
        };

        // The screen is built directly rather than through the flow. With personalized consent
        // already stored, it finishes at once, shows no dialog and runs onPersonalized after the
        // completions' earlier reports.
        AppGDPRActivity screen = Robolectric.buildActivity(AppGDPRActivity.class).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("first 0 false true", "second 0 false true", "personalized"), told);
    }

    @Test
    public void completionsAreToldOnceEachInOrderOnePerNameWithTheValuesOfWhenTheyWereQueued() {
        activity = Game.start();
        // The stored status is NON_PERSONALIZED when these completions are queued.
        ConsentInformation.f(activity).r(ConsentStatus.NON_PERSONALIZED);
        ConsentHandler.shared.updateConsent(recorder("a"), "a");
        ConsentHandler.shared.updateConsent(recorder("b"), "b");
        // Registering a name again replaces its earlier completion. The replacement is told after
        // b, and the first a is never told.
        ConsentHandler.shared.updateConsent(recorder("a again"), "a");
        ConsentHandler.shared.setAge(20);
        // A zero-length idle runs only what is due now. The status changes after it, yet b and a
        // again still report 1, so their values were fixed by then; c, queued after the change,
        // gets 0.
        GameHost.idle(0);
        ConsentInformation.f(activity).r(ConsentStatus.PERSONALIZED);
        Game.idle();
        ConsentHandler.shared.updateConsent(recorder("c"), "c");
        Game.idle();

        assertEquals(Arrays.asList("b 1 false true", "a again 1 false true", "c 0 false true"), told);
    }

    @Test
    public void thePaidVersionAsksNothingAndLoadsNoAds() {
        activity = Game.start();
        // Set before the flow starts. Afterwards, no screen, completion, native callback or Ads
        // log line follows, even after refresh.
        Admob.admob_setPaidVersion();
        askForConsent(20);
        Admob.admob_refresh();
        Game.idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(told.isEmpty());
        assertTrue(NativeGame.calls.isEmpty());
        assertTrue(Game.log("Ads").isEmpty());
    }

    @Implements(ConsentInformation.class)
    public static class Offline {
        /**
         * Static, so the count spans instances; the test resets it after Game.start.
         */
        static int requests = 0;

        @Implementation
        protected void n(String[] publisherIds, ConsentInfoUpdateListener listener) {
            // Every request fails at once with an offline message.
            requests++;
            listener.onFailedToUpdateConsentInfo("offline");
        }
    }

    @Test
    @Config(instrumentedPackages = "com.google.ads.consent", shadows = Offline.class)
    public void aFailedRequestReArmsTheFlowAndTellsNobody() {
        activity = Game.start();
        Offline.requests = 0;
        askForConsent(20);
        // The failed request leaves the handler revoked, so the next updateConsent sends a new
        // request, two in all. Still, no completion or native callback is made.
        assertTrue(ConsentHandler.shared.isRevoked());
        ConsentHandler.shared.updateConsent(recorder("third"), "third");
        Game.idle();

        assertEquals(2, Offline.requests);
        assertTrue(told.isEmpty());
        assertTrue(NativeGame.calls.isEmpty());
    }
}
