/*
 * Builds AppActivity through Robolectric's full setup. It then checks that Config holds this very
 * activity and that Utility reports the app's display name and package name.
 */
package com.bratetro.walkingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bratetro.utility.Config;
import com.bratetro.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsAndHandsItsFactsToTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, Config.getActivity());
        assertEquals("Walking Ball", Utility.getApplicationName());
        assertEquals("com.bratetro.walkingball", Utility.getApplicationPackageName());
    }
}
