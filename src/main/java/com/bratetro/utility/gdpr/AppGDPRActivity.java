/*
 * Activity that obtains a GDPR consent decision, runs one of two static callbacks for it and then
 * finishes. The callbacks, privacyURL and admobSubnetworks are static and read in onCreate or
 * onConsentInfoUpdate, so they must be set before the activity starts. onCreate short-circuits
 * when a decided status already exists; otherwise it shows a full-screen layout and builds the
 * form setup passed to c_2.d().h.
 */
package com.bratetro.utility.gdpr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import c.f.a.c_2;
import c.f.a.e;
import c.f.a.g;
import c.f.a.i;
import c.f.a.k;
import c.f.a.l;
import c.f.a.m;
import c.f.a.q.h;

import java.util.List;

public class AppGDPRActivity extends AppCompatActivity implements c_2.b_2 {
    public static String privacyURL = "";
    /**
     * Run when the decision is anything other than PERSONAL_CONSENT or AUTOMATIC_PERSONAL_CONSENT.
     */
    public static Runnable onNonPersonalized = null;
    public static Runnable onPersonalized = null;
    public static List<m> admobSubnetworks = null;

    private l setup = null;

    public static void Init(Context context) {
        c_2.d().f(context);
    }

    public static void Reset(){
        c_2.d().g(new e(c.f.a.d_2.NO_CONSENT, i.IN_EAA_OR_UNKNOWN, 0, 0));
    }

    @Override//is called after requesting user consent
    public void onConsentInfoUpdate(e consentInfo, boolean userPrefersAdFree) {
        if (consentInfo.a() != c.f.a.d_2.PERSONAL_CONSENT && consentInfo.a() != c.f.a.d_2.AUTOMATIC_PERSONAL_CONSENT) {
            if (onNonPersonalized != null) {
                onNonPersonalized.run();
            }
        } else {
            if (onPersonalized != null) {
                onPersonalized.run();
            }
        }
        // Callbacks and subnetworks are cleared after one use, so a later result without fresh
        // values runs nothing.
        onNonPersonalized = null;
        onPersonalized = null;
        admobSubnetworks = null;

        finish();
    }

    public void onConsentNeedsToBeRequested(h consentForm) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored value other than NO_CONSENT or UNKNOWN is delivered straight to
        // onConsentInfoUpdate, which runs the callback and finishes without showing any layout.
        if(c_2.d().c() != null &&
            c_2.d().c().a() != c.f.a.d_2.NO_CONSENT &&
            c_2.d().c().a() != c.f.a.d_2.UNKNOWN) {
            onConsentInfoUpdate(c_2.d().c(), false);
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gdpr_activity_layout);
        View rootLayout = findViewById(R.id.mylayout);
        // Hides the navigation and status bars; IMMERSIVE_STICKY lets them reappear only briefly
        // after a swipe.
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        k builder = g.a.g();
        // Subnetworks are added only when provided; an extra ad-network entry with its own privacy
        // policy link is built alongside and passed into the setup.
        if (admobSubnetworks != null) {
            builder.a(admobSubnetworks);
        }
        k chartboost = new k(getApplicationContext(), "Chartboost",
                "https://chartboost.zendesk.com/hc/en-us/articles/200780269-Privacy-Policy?mobile_site=true", R.string.gdpr_type_ads,
                true);

        setup = new l(
                builder,
                g.b,
                g.c_4,
                g.d,
                chartboost,
                g.h,
                g.e,
                g.g,
                g.f
        );
        setup.Y(privacyURL);
        setup.V(true);
        setup.W(true);
        setup.a0(true);

        c_2.d().h(this, setup, i.IN_EAA_OR_UNKNOWN);
    }
}
