package com.bratetro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratetro.Game;
import com.bratetro.example.NativeGame;
import com.bratetro.utility.ads.Admob;
import com.bratetro.utility.gdpr.AppGDPRActivity;
import com.bratetro.walkingball.AppActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final List<String> told = new ArrayList<>();

    private ConsentHandlerCompletion recorder(final String name) {
        return new ConsentHandlerCompletion() {
            @Override
            public void onGettingConsentStatus(int consent, boolean underAge, boolean gdpr) {
                told.add(name + " " + consent + " " + underAge + " " + gdpr);
            }
        };
    }

    @Test
    public void firstConsentOpensTheScreenAndTellsEveryoneTheChoice() {
        AppActivity activity = Game.start();
        Admob.admobInit(activity, "app", "banner", "interstitial", "rewarded");
        ConsentHandler.shared.updateConsent(recorder("first"), "first");
        ConsentHandler.shared.updateConsent(recorder("second"), "second");
        Admob.admob_setAgeRating("T", 20);
        Game.idle();

        AppGDPRActivity screen = Game.opened(activity, AppGDPRActivity.class);
        assertNotNull(screen);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();

        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.f(activity).c());
        assertEquals(Arrays.asList("first 1 false true", "second 1 false true"), told);
        assertEquals(Arrays.asList("consentShown()", "consentClosed()", "consentAccepted()"), NativeGame.names());
    }
}
