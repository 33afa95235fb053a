/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: the store. Connecting answers OK; products come from catalog.json
 * beside this file. The store answers unpaid: a purchase flow ends with the user-cancelled code
 * and no purchase. Only addPurchase, a test's own call, makes a purchase that the user has paid
 * for: it is owned from then on, the next flow for its SKU hands it over until it is
 * acknowledged, after which a flow answers "already owned"; consuming it ends the ownership.
 * Answers come on the main looper; no network is used.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String TAG = "BillingClient";
    /** Owned purchases per application, as the store knows the device's account. */
    private static final Map<Context, List<Purchase>> ownedPurchases = new WeakHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * The user of the context's application pays for the purchase.
     */
    public static synchronized void addPurchase(Context context, Purchase purchase) {
        owned(context.getApplicationContext()).add(purchase);
    }

    private static synchronized List<Purchase> owned(Context application) {
        List<Purchase> purchases = ownedPurchases.get(application);
        if (purchases == null) {
            purchases = new ArrayList<>();
            ownedPurchases.put(application, purchases);
        }
        return purchases;
    }

    private Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned(context)) {
            if (purchase.g().equals(token)) return purchase;
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.d(TAG, "connected");
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    /**
     * Ends the connection.
     */
    public void c() {
        // Only logs: later calls still get answers, where Play Billing's ended client reports them
        // as disconnected.
        Log.d(TAG, "connection ended");
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            JSONArray catalog = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int n = 0; n < catalog.length(); n++) {
                SkuDetails details = new SkuDetails(catalog.getJSONObject(n).toString());
                if (params.skus.contains(details.f()) && details.h().equals(params.type)) {
                    found.add(details);
                }
            }
        } catch (Exception e) {
            // A missing or malformed catalog throws on the caller's thread, where Play Billing
            // reports errors to the listener.
            throw new IllegalStateException("The catalog cannot be read", e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.f();
        Purchase paid = null;
        for (Purchase purchase : owned(context)) {
            if (purchase.i().equals(sku)) paid = purchase;
        }
        if (paid != null && paid.j()) {
            Log.d(TAG, "flow " + sku + ": already owned");
            return new BillingResult(ITEM_ALREADY_OWNED);
        }
        Log.d(TAG, "flow " + sku + (paid == null ? ": cancelled" : ": paid"));
        final List<Purchase> purchases = paid == null ? null : Collections.singletonList(paid);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(purchases == null ? USER_CANCELED : OK), purchases);
            }
        });
        return new BillingResult(OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Purchase purchase = ownedWithToken(params.purchaseToken);
        final int code = purchase != null && owned(context).remove(purchase) ? OK : ITEM_NOT_OWNED;
        Log.d(TAG, "consume " + params.purchaseToken + ": " + code);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = ownedWithToken(params.purchaseToken);
        // Marks the very object given to addPurchase, so its holders see j() turn true while c()
        // keeps the old JSON; Play Billing's purchases never change.
        if (purchase != null) purchase.acknowledged = true;
        final int code = purchase != null ? OK : ITEM_NOT_OWNED;
        Log.d(TAG, "acknowledge " + params.purchaseToken + ": " + code);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        // Ignores the type and lists every owned purchase, where Play Billing lists only those of
        // that type.
        return new Purchase.PurchasesResult(new BillingResult(OK), new ArrayList<>(owned(context)));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enables pending purchases; the store never leaves one pending.
         */
        public Builder b() {
            return this;
        }

        /**
         * Builds the client.
         */
        public BillingClient a() {
            // No checks here, where Play Billing's build throws without a listener or without
            // pending purchases enabled.
            return new BillingClient(context, listener);
        }
    }
}
