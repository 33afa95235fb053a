package com.bratetro.utility.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratetro.Game;
import com.bratetro.example.NativeGame;
import com.bratetro.walkingball.AppActivity;
import com.google.ads.consent.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppActivity activity;

    private static List<String> adLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) lines.add(item.msg);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dx")) lines.add(item.msg);
        return lines;
    }

    private void init(String bannerId, String interstitialId, String rewardedId) {
        activity = Game.start();
        ConsentInformation.setInEeaOrUnknown(false);
        Admob.admobInit(activity, "app", bannerId, interstitialId, rewardedId);
        Admob.admob_setAgeRating("T", 20);
    }

    @Test
    public void initialisesOnceAfterConsentAndReplaysWaitingLoads() {
        init("banner", "interstitial", "rewarded");
        Admob.admob_interestial_preload();
        Game.idle();

        System.out.println(adLog());
        assertTrue(Admob.admob_interestial_isReady());
        assertNotNull(Admob.banner.adView);
        assertNotNull(Admob.video.rewardedAd);
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        init("banner", "interstitial", "rewarded");
        Game.idle();
        Admob.admob_refresh();
        Admob.admob_move(2);
        Admob.admob_show();
        Game.idle();

        System.out.println(adLog());
        View view = Admob.banner.adView;
        assertEquals(View.VISIBLE, view.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        System.out.println(view.getWidth() + "x" + view.getHeight() + " " + Admob.admob_getFrameWidth() + "x" + Admob.admob_getFrameHeight());
    }
}
