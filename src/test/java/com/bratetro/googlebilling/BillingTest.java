/*
 * Exercises the billing class against the billing library under Robolectric. Each test starts the
 * game through Game, starts billing with a key, and records purchases the player has paid for. It
 * then checks the response codes and items reported to the native callbacks (NativeGame.calls) and
 * the lines the billing client logs. Purchases are signed with this class's RSA key, so a purchase
 * signed over other JSON, or checked against another key, does not verify. Game.idle after each
 * request lets the connection and its callbacks run.
 */
package com.bratetro.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.bratetro.Game;
import com.bratetro.example.NativeGame;
import com.bratetro.walkingball.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * One key pair serves the whole class. PUBLIC_KEY is its encoded public key in base64 with no
     * line breaks, the form that Start takes.
     */
    private static final KeyPair KEYS = keys();
    private static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);

    private AppActivity activity;
    /**
     * Each test gets a new billing object, because JUnit makes a new instance for every test
     * method.
     */
    private final s3eAndroidGooglePlayBilling billing = new s3eAndroidGooglePlayBilling();

    private static KeyPair keys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String sku) {
        // The order ID and token are built from the SKU, so no_ads gives GPA.1-no_ads and
        // token-no_ads, which the expected callback strings repeat.
        return "{\"orderId\":\"GPA.1-" + sku + "\",\"packageName\":\"com.bratetro.walkingball\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1765000000000,\"purchaseState\":1,\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private static String sign(String json) throws Exception {
        // Signs with SHA1withRSA over the UTF-8 bytes and returns base64 with no line breaks; the
        // tests show billing accepting this form only under PUBLIC_KEY.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** The player pays for the SKU; the purchase is signed over the given JSON. */
    private void pay(String sku, String signedJson) throws Exception {
        // The purchase carries json(sku) but is signed over signedJson, so passing other JSON
        // makes its signature fail to match.
        BillingClient.addPurchase(activity, new Purchase(json(sku), sign(signedJson)));
    }

    private void start(String key) {
        activity = Game.start();
        // Start returns 0 for a usable key; the connection itself completes only when the looper
        // runs.
        assertEquals(0, billing.s3eAndroidGooglePlayBillingStart(key));
        Game.idle();
    }

    @Test
    public void startConnectsAndStopDisconnects() {
        activity = Game.start();
        // A null key is refused with 1. A valid key returns 0 and starts connecting, and
        // IsSupported reports 1 until the looper has run and 0 once connected.
        assertEquals(1, billing.s3eAndroidGooglePlayBillingStart(null));
        assertEquals(0, billing.s3eAndroidGooglePlayBillingStart(PUBLIC_KEY));
        assertEquals(1, billing.s3eAndroidGooglePlayBillingIsSupported());
        Game.idle();
        assertEquals(0, billing.s3eAndroidGooglePlayBillingIsSupported());

        // Stop ends the connection; the restore afterwards connects again, as the three log lines
        // show.
        billing.s3eAndroidGooglePlayBillingStop();
        assertEquals(1, billing.s3eAndroidGooglePlayBillingIsSupported());
        billing.s3eAndroidGooglePlayBillingRestoreTransactions();
        Game.idle();
        assertEquals(0, billing.s3eAndroidGooglePlayBillingIsSupported());
        assertEquals(Arrays.asList("connected", "connection ended", "connected"), Game.log("BillingClient"));
    }

    @Test
    public void productInformationListsEachKnownSkuWithEveryField() {
        start(PUBLIC_KEY);
        // The unknown SKU is left out, and the known ones keep the order asked for. Prices also
        // appear in micros, so $3.99 shows as 3990000.
        billing.s3eAndroidGooglePlayBillingRequestProductInformation(new String[] {"coins_500", "no_ads", "unknown"}, null);
        Game.idle();

        assertEquals("LIST_PRODUCTS(0, [coins_500 inapp $3.99 3990000 USD '500 coins' 'A chest of 500 coins', "
                + "no_ads inapp $2.99 2990000 USD 'No ads' 'Removes the ads'])", NativeGame.calls.get(0));
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() {
        start(PUBLIC_KEY);
        // Nothing was paid for, so the purchase comes back with code 1 and no purchase.
        billing.s3eAndroidGooglePlayBillingRequestPurchase("coins_100", false, "");
        Game.idle();

        assertEquals(Arrays.asList("PURCHASE(1, no purchase)"), NativeGame.calls);
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedThenOwned() throws Exception {
        start(PUBLIC_KEY);
        pay("no_ads", json("no_ads"));
        // The first request, made without a type, finds the paid purchase, reports it with code 0
        // and acknowledges its token. Asking again with true then finds the item already owned,
        // and reports it through RESTORE instead of PURCHASE.
        billing.s3eAndroidGooglePlayBillingRequestPurchaseWithoutType("no_ads", "");
        Game.idle();
        billing.s3eAndroidGooglePlayBillingRequestPurchase("no_ads", true, "");
        Game.idle();

        assertEquals(Arrays.asList("PURCHASE(0, no_ads order GPA.1-no_ads token token-no_ads state 0)",
                "RESTORE(0, [no_ads order GPA.1-no_ads token token-no_ads state 0])"), NativeGame.calls);
        assertEquals(Arrays.asList("connected", "flow no_ads: paid", "acknowledge token-no_ads: 0",
                "flow no_ads: already owned"), Game.log("BillingClient"));
    }

    @Test
    public void aConsumablePurchaseIsConsumedAndCanBeBoughtAgain() throws Exception {
        start(PUBLIC_KEY);
        pay("coins_100", json("coins_100"));
        // With false, the paid purchase is consumed after it is reported. The second request
        // therefore finds nothing paid and gets code 1.
        billing.s3eAndroidGooglePlayBillingRequestPurchase("coins_100", false, "");
        Game.idle();
        billing.s3eAndroidGooglePlayBillingRequestPurchase("coins_100", false, "");
        Game.idle();

        assertEquals(Arrays.asList("PURCHASE(0, coins_100 order GPA.1-coins_100 token token-coins_100 state 0)",
                "PURCHASE(1, no purchase)"), NativeGame.calls);
        assertTrue(Game.log("BillingClient").contains("consume token-coins_100: 0"));
    }

    @Test
    public void restoreReportsOnlyPurchasesSignedForTheGivenKey() throws Exception {
        start(PUBLIC_KEY);
        pay("no_ads", json("no_ads"));
        // coins_500 is paid for but signed over the coins_100 JSON, so restore leaves it out and
        // reports only no_ads.
        pay("coins_500", json("coins_100"));
        billing.s3eAndroidGooglePlayBillingRestoreTransactions();
        Game.idle();

        assertEquals(Arrays.asList("RESTORE(0, [no_ads order GPA.1-no_ads token token-no_ads state 0])"), NativeGame.calls);
    }

    @Test
    public void aPurchaseWithATamperedSignatureOrForAnotherKeyIsReportedAs5AndLeftAlone() throws Exception {
        start(PUBLIC_KEY);
        // The signature covers other JSON, so the request is answered with code 5 and no purchase.
        pay("coins_500", json("coins_100"));
        billing.s3eAndroidGooglePlayBillingRequestPurchase("coins_500", false, "");
        Game.idle();
        assertEquals(Arrays.asList("PURCHASE(5, no purchase)"), NativeGame.calls);

        // start runs Game.start again, which empties NativeGame.calls, so the second check sees
        // only this request. The purchase is signed with KEYS while billing now verifies with a
        // newly made key, so it also gets 5.
        start(Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP));
        pay("coins_100", json("coins_100"));
        billing.s3eAndroidGooglePlayBillingRequestPurchase("coins_100", true, "");
        Game.idle();
        assertEquals(Arrays.asList("PURCHASE(5, no purchase)"), NativeGame.calls);

        // Neither rejected purchase may be consumed or acknowledged, in either half of the test.
        for (String line : Game.log("BillingClient")) {
            assertTrue(line, !line.startsWith("consume") && !line.startsWith("acknowledge"));
        }
    }

    /**
     * Reports a lost service the moment a connection is started, without connecting.
     */
    @Implements(BillingClient.class)
    public static class Unreachable {
        @Implementation
        protected void startConnection(BillingClientStateListener listener) {
            listener.onBillingServiceDisconnected();
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply the Unreachable shadow to the billing library's
     * classes.
     */
    @Test
    @Config(instrumentedPackages = "com.android.billingclient", shadows = Unreachable.class)
    public void aLostConnectionReportsCode3() {
        start(PUBLIC_KEY);
        billing.s3eAndroidGooglePlayBillingRequestProductInformation(new String[] {"no_ads"}, null);
        billing.s3eAndroidGooglePlayBillingRequestPurchase("no_ads", true, "");
        billing.s3eAndroidGooglePlayBillingRestoreTransactions();
        Game.idle();

        // Each pending request is answered with code 3 and a null list or no purchase, and
        // IsSupported still reports 1.
        assertEquals(Arrays.asList("LIST_PRODUCTS(3, null)", "PURCHASE(3, no purchase)", "RESTORE(3, null)"), NativeGame.calls);
        assertEquals(1, billing.s3eAndroidGooglePlayBillingIsSupported());
    }
}
