/*
 * Connects the game's native side to Google Play Billing. Each public s3eAndroidGooglePlayBilling*
 * entry point posts its work to the UI thread, goes through runWhenConnected so the BillingClient
 * is connected, and then queries product details, launches a purchase flow or lists owned
 * purchases. Results are turned into S3eBillingItemInfo or S3eBillingPurchase objects and handed
 * to the static native callbacks through Helper.runOnGLThread. s3eAndroidGooglePlayBillingStart
 * must run first, because it stores the public key and builds the client that every other path
 * uses. Purchases from the update listener and from restore are checked against the key and then
 * go through onPurchaseHandle, which reads purchaseAcknowledgedStates to choose between consuming
 * and acknowledging.
 */
package com.bratetro.googlebilling;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bratetro.utility.Config;
import com.bratetro.utility.Helper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in instance fields, and every entry point reads the same client and flags, so
 * one instance serves the whole billing session.
 */
class s3eAndroidGooglePlayBilling {
    /**
     * Stays null until the runnable posted by s3eAndroidGooglePlayBillingStart has run on the UI
     * thread, so the other entry points depend on Start having been called first.
     */
    private BillingClient billingClient;
    /**
     * Set only by a setup result whose a() is 0, and cleared on disconnect or Stop;
     * runWhenConnected uses it to skip reconnecting.
     */
    private boolean connected = false;
    /**
     * Filled by launchPurchaseFlow, keyed by skuDetails.f() with the inApp flag as the value, and
     * looked up by purchase.i(). A stored true leads to acknowledging and a stored false to
     * consuming, so only purchases started in this session have an entry.
     */
    private HashMap<String, Boolean> purchaseAcknowledgedStates = new HashMap<String, Boolean>();
    /**
     * Set by s3eAndroidGooglePlayBillingStart; it stays null until then, and isSignatureValid
     * returns false for every purchase checked before that.
     */
    private String base64EncodedPublicKey;

    /**
     * Decodes the stored Base64 key as an X.509 RSA public key and checks a SHA1withRSA signature:
     * the signed data is the UTF-8 bytes of c(), and the signature is h() decoded from Base64. Any
     * exception, such as a malformed key or signature string, is logged and yields false instead
     * of propagating.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            byte[] keyBytes = Base64.decode(this.base64EncodedPublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchase.c().getBytes("UTF-8"));
            return verifier.verify(Base64.decode(purchase.h(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.d("s3eBillingGooglePlay", "Purchase signature verification failed: " + e);
            return false;
        }
    }

    /**
     * A null input returns null rather than an empty list, so sendRestoreResult later passes a
     * null array to native code. Otherwise the result keeps only purchases whose signature
     * verifies, in their original order, and may be empty.
     */
    private List<Purchase> verifiedPurchases(List<Purchase> purchases) {
        if (purchases == null) return null;
        List<Purchase> verified = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) verified.add(purchase);
        }
        return verified;
    }


    /**
     * Holds fixed values copied from a Purchase at construction. Later changes to the Purchase are
     * not seen, which is why each callback builds fresh objects.
     */
    public static class S3eBillingPurchase {

        // Passed to the native callbacks
        public String m_OrderID;
        public String m_PackageID;
        public String m_ProductId;
        public long m_PurchaseTime;
        public int m_PurchaseState;
        public String m_PurchaseToken;
        public String m_DeveloperPayload;
        public String m_JSON;
        public String m_Signature;

        /**
         * Each field is copied straight from the matching accessor, except the state, which is
         * mapped to 0 or 1 as the existing note describes.
         */
        public S3eBillingPurchase(Purchase p) {
            m_OrderID = p.b();
            m_PackageID = p.d();
            m_ProductId = p.i();
            m_PurchaseTime = p.f();
            // 0 when the purchase state is 1, otherwise 1
            m_PurchaseState = (p.e() == 1 ? 0 : 1);
            m_PurchaseToken = p.g();
            m_DeveloperPayload = p.a();
            m_JSON = p.c();
            m_Signature = p.h();
        }
    }

    public static class S3eBillingItemInfo {
        // Passed to the native callbacks

        public String m_ProductID;
        public String m_Type;
        public String m_Price;
        public String m_Title;
        public String m_Description;
        public String m_CurrencyCode;
        public String m_PriceMicros;

        /**
         * Price micros are turned into a decimal string with Long.toString, so a d() of 990000
         * arrives on the native side as "990000".
         */
        public S3eBillingItemInfo(SkuDetails sd) {
            m_ProductID = sd.f();
            m_Type = sd.h();
            m_Price = sd.c();
            m_Title = sd.g();
            m_Description = sd.a();
            m_CurrencyCode = sd.e();
            m_PriceMicros = Long.toString(sd.d());
        }
    }

    /**
     * Gets the result of a product query; list is null when the query gave no list or the
     * connection failed.
     */
    public static native void native_LIST_PRODUCTS_CALLBACK(int responseCode, String message, S3eBillingItemInfo[] list);

    /**
     * Gets one call for each purchase that is handled, or one call with a null purchase when the
     * whole update failed.
     */
    public static native void native_PURCHASE_CALLBACK(int responseCode, String message, S3eBillingPurchase purchase);
    /**
     * Gets the signature-verified owned purchases, or null when the query gave no list or the
     * connection failed.
     */
    public static native void native_RESTORE_CALLBACK(int responseCode, String message, S3eBillingPurchase[] purchases);

    /**
     * When the flag is already set, onConnected runs at once on the caller's thread. Otherwise a
     * new connection is started, and onConnected runs only when setup reports a() equal to 0.
     * onFailed runs only from onBillingServiceDisconnected, and either callback may be null.
     */
    final void runWhenConnected(final Runnable onConnected, final Runnable onFailed) {
        if (this.connected) {
            if (onConnected != null) onConnected.run();
            return;
        }

        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.a() == 0) {
                    connected = true;
                    if (onConnected != null) onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("s3eBillingGooglePlay", "Problem setting up in-app billing");
                connected = false;
                if (onFailed != null) onFailed.run();
            }
        });
    }

    /**
     * A successful update produces one native callback per purchase: the update's code with the
     * purchase when onPurchaseHandle succeeds, or code 5 with null when it fails. Any other code
     * or a null list produces a single callback with null. A successful update with an empty list
     * produces no callback at all.
     */
    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.a();

        if (responseCode == 0 && purchases != null) {
            Log.d("s3eBillingGooglePlay", "Purchase successful.");
            for (final Purchase purchase : purchases) {
                Log.d("s3eBillingGooglePlay", "Purchase finished: "+responseCode+", purchase: "+ purchase);
                onPurchaseHandle(purchase, new Runnable() {
                    @Override
                    public void run() {
                        sendPurchaseResult(responseCode, purchase);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sendPurchaseResult(5, null);
                    }
                });
            }
        } else {
            sendPurchaseResult(responseCode, null);
        }
    }

    /**
     * The array is copied into a list because the params builder takes a List; a null array throws
     * at the loop. The type is always "inapp", and the listener is called with whatever the client
     * returns.
     */
    final void querySkuDetails(String[] items, final SkuDetailsResponseListener listener) {
        List<String> skus = new ArrayList<String>();
        for (String item: items) {
            skus.add(item);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.setSkusList(skus);
        params.setType("inapp");

        this.billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
            }
        });
    }

    /**
     * The flag is recorded before the flow launches so that the later update callback can find it
     * under the same key.
     */
    final void launchPurchaseFlow(SkuDetails skuDetails, boolean inApp) {
        this.purchaseAcknowledgedStates.put(skuDetails.f(), inApp);
        BillingFlowParams.Builder builder = BillingFlowParams.e();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = builder.a();

        Activity activity = Config.getActivity();
        BillingResult billingResult = this.billingClient.launchBillingFlow(activity, flowParams);

        // Response code 7: the item is already owned, so restore instead
        if (billingResult.a() == 7) {
            this.s3eAndroidGooglePlayBillingRestoreTransactions();
        }
    }

    /**
     * Runs only for purchases that have an entry in purchaseAcknowledgedStates, which means
     * purchases launched in this session. Their consume or acknowledge calls get no-op callbacks,
     * so nothing reaches native code from here.
     */
    private void handlePendingPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                boolean consumeOnBuy = this.purchaseAcknowledgedStates.containsKey(purchase.i());
                if (consumeOnBuy) {
                    onPurchaseHandle(purchase, new Runnable() {
                        @Override
                        public void run() {}
                    }, new Runnable() {
                        @Override
                        public void run() {}
                    });
                }
            }
        }
    }

    /**
     * Posted to the UI thread and wrapped in runWhenConnected. The consume result and the code 3
     * used when the connection is lost both end in onConsumeFinished, so the caller never learns
     * the outcome.
     */
    private void consumeItem(final String purchaseToken) {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingConsumeItem called for: "+purchaseToken);

                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {

                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                int result = billingResult.a();
                                Log.d("s3eBillingGooglePlay", "Consumption finished. Purchase: " + purchaseToken + ", result: " + result);
                                onConsumeFinished(result);
                            }
                        };

                        ConsumeParams.Builder builder = ConsumeParams.b();
                        builder.b(purchaseToken);
                        ConsumeParams params = builder.a();
                        billingClient.consumeAsync(params, consumeListener);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onConsumeFinished(3);
                    }
                });
            }
        });
    }

    private static void onConsumeFinished(int result) {
        // Intentionally empty
    }

    /**
     * The SkuDetails list is converted to an array before posting, so the conversion runs on the
     * calling thread and only the native call is deferred. A null list is forwarded as a null
     * array.
     */
    static void sendListProductsResult(final int responseCode,final List<SkuDetails> skuDetails) {
        try {
            Runnable runnable = null;
            if (skuDetails != null) {
                final S3eBillingItemInfo[] items = new S3eBillingItemInfo[skuDetails.size()];
                for (int i = 0; i < skuDetails.size(); i++) {
                    items[i] = new S3eBillingItemInfo( skuDetails.get(i));
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        native_LIST_PRODUCTS_CALLBACK(responseCode, "Message", items);
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        native_LIST_PRODUCTS_CALLBACK(responseCode, "Message", null);
                    }
                };
            }
            Helper.runOnGLThread(runnable);
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.v("s3eBillingGooglePlay", "No native handlers installed for native_LIST_PRODUCTS_CALLBACK, we received "+responseCode);
        }
    }

    /**
     * The purchase is copied into an S3eBillingPurchase right away; a null purchase gives a null
     * object to the callback.
     */
    static void sendPurchaseResult(final int responseCode, final Purchase purchase) {
        try {
            final S3eBillingPurchase info = purchase != null ? new S3eBillingPurchase(purchase) : null;
            Helper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    native_PURCHASE_CALLBACK(responseCode, "Message", info);
                }
            });
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.v("s3eBillingGooglePlay", "No native handlers installed for safe_native_PURCHASE_CALLBACK, we received "+responseCode);
        }
    }

    /**
     * Works like sendListProductsResult but for purchases: the array is built on the caller's
     * thread, and a null list becomes a null array.
     */
    private static void sendRestoreResult(final int responseCode, final List<Purchase> purchases) {
        try {
            Runnable runnable = null;
            if (purchases != null) {
                final S3eBillingPurchase[] items = new S3eBillingPurchase[purchases.size()];
                for (int i = 0; i < purchases.size(); i++) {
                    items[i] = new S3eBillingPurchase( purchases.get(i));
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        native_RESTORE_CALLBACK(responseCode, "Message", items);
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        native_RESTORE_CALLBACK(responseCode, "Message", null);
                    }
                };
            }
            Helper.runOnGLThread(runnable);
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.v("s3eBillingGooglePlay", "No native handlers installed for native_LIST_PRODUCTS_CALLBACK, we received "+responseCode);
        }
    }


    /**
     * The chain runs UI thread, then runWhenConnected, then querySkuDetails on inAppSkus. The
     * listener passes a() and the list to sendListProductsResult, and code 3 with null is sent if
     * the connection drops before the query.
     */
    public void s3eAndroidGooglePlayBillingRequestProductInformation(final String[] inAppSkus, final String[] subsSkus) {

        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingRequestProductInformation called for:");
                if (inAppSkus != null) {
                    Log.d("s3eBillingGooglePlay", "inApp: " + inAppSkus.toString());
                }
                if (subsSkus != null) {
                    Log.d("s3eBillingGooglePlay", "subs: " + subsSkus.toString());
                }

                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {

                        querySkuDetails(inAppSkus, new SkuDetailsResponseListener(){
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                int responseCode = billingResult.a();
                                sendListProductsResult(responseCode, skuDetailsList);
                            }
                        });

                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sendListProductsResult(3, null);
                    }
                });
            }
        });
    }

    /**
     * Fetches details for the single sku and then launches one flow per returned SkuDetails. A
     * result with a() not 0 or a null list sends code 3 with null. A successful but empty list
     * sends nothing, so the native side gets no answer.
     */
    public void s3eAndroidGooglePlayBillingRequestPurchase(final String sku, final boolean inApp, String extraPayload) {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingRequestPurchase called for: " + sku + " inApp: " + (inApp ? "true" : "false"));


                final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.a() == 0 && skuDetailsList != null) {
                            for (SkuDetails sd : skuDetailsList) {
                                launchPurchaseFlow(sd, inApp);
                            }
                        } else {
                            sendPurchaseResult(3, null);
                        }
                    }
                };

                final String[] skus = {sku};

                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        querySkuDetails(skus, listener);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sendPurchaseResult(3, null);
                    }
                });
            }
        });
    }

    /**
     * Always passes inApp true, so the purchase is recorded for acknowledging and is never
     * consumed. The request is posted to the UI thread twice, once here and again inside the call.
     */
    public void s3eAndroidGooglePlayBillingRequestPurchaseWithoutType(final String sku, final String extraPayload) {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingRequestPurchaseWithoutType called for: " + sku);
                s3eAndroidGooglePlayBillingRequestPurchase(sku, true /*inApp*/, extraPayload);
            }
        });
    }

    /**
     * Also called by launchPurchaseFlow when the launch returns 7.
     */
    public void s3eAndroidGooglePlayBillingRestoreTransactions() {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingRestoreTransactions called.");

                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {

                        // queryPurchases returns at once with its result, unlike the asynchronous
                        // calls elsewhere in this class.
                        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

                        List<Purchase> purchases = verifiedPurchases(result.b());
                        // Acknowledging or consuming starts asynchronously here, so the restore
                        // result below may reach native code before those calls finish.
                        handlePendingPurchases(purchases);
                        // The code comes from c() on the query result and is sent even though the
                        // list has been filtered by signature.
                        int responseCode = result.c();

                        sendRestoreResult(responseCode, purchases);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        sendRestoreResult(3, null);
                    }
                });
            }
        });
    }

    /**
     * Reports the cached flag, not a live check: 0 after a successful setup, 1 before it or after
     * a disconnect or Stop.
     */
    public int s3eAndroidGooglePlayBillingIsSupported() {
        return connected ? 0 : 1;
    }

    /**
     * Clearing the flag means a later runWhenConnected starts a new connection on the same client
     * object.
     */
    public void s3eAndroidGooglePlayBillingStop()
    {
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient.c();
                connected = false;
            }
        });
    }

    // Starts the connection to the billing system
    public int s3eAndroidGooglePlayBillingStart(String base64EncodedPublicKey)
    {
        Log.d("s3eBillingGooglePlay", "s3eAndroidGooglePlayBillingStart called.");

        // With a null key nothing is stored and no client is built, so later entry points find
        // billingClient still null.
        if (base64EncodedPublicKey==null) {
            Log.d("s3eBillingGooglePlay", "ERROR: No public key sent.");
            return 1;
        }
        this.base64EncodedPublicKey = base64EncodedPublicKey;

        // The client is built on the UI thread, while this method returns 0 straight away, before
        // that runnable has run.
        Config.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("s3eBillingGooglePlay", "Creating IAB helper.");

                BillingClient.Builder builder = BillingClient.newBuilder(Config.getActivity());
                builder.setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        handlePurchasesUpdated(billingResult, purchases);
                    }

                });
                builder.b();
                s3eAndroidGooglePlayBilling.this.billingClient = builder.a();
                // Passing null for both callbacks only starts the connection, and the flag is set
                // when setup succeeds.
                s3eAndroidGooglePlayBilling.this.runWhenConnected(null, null);
            }
        });

        return 0;
    }

    /**
     * Failure is reported synchronously for a null purchase or a bad signature. A recorded false
     * flag consumes the purchase and reports success without waiting for the consume result.
     * Otherwise, when j() is false, the purchase is acknowledged by passing g() to the params
     * builder, and the acknowledge result picks the callback. When j() is true, success is
     * reported at once.
     */
    public void onPurchaseHandle(final Purchase purchase, final Runnable onSuccess, final Runnable onFailure) {
        if (purchase == null || !isSignatureValid(purchase)) {
            onFailure.run();
            return;
        }

        // Purchases with no recorded flag skip consuming and go on to the j() check below.
        if (this.purchaseAcknowledgedStates.containsKey(purchase.i())) {
            boolean consumeOnBuy = !this.purchaseAcknowledgedStates.get(purchase.i());
            if (consumeOnBuy) {
                // For example, launchPurchaseFlow(sd, false) stores false, so consumeOnBuy becomes
                // true and this branch runs.
                consumeItem(purchase.g());
                onSuccess.run();
                return;
            }
        }

        if (!purchase.j()) {

            runWhenConnected(new Runnable(){
                @Override
                public void run() {
                    final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            (billingResult.a() == 0 ? onSuccess : onFailure).run();
                        }
                    };

                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.b();
                    builder.b(purchase.g());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.a();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

                }
            }, new Runnable(){
                @Override
                public void run() {
                    onFailure.run();
                }
            });
        } else {
            onSuccess.run();
        }
    }

}
