/*
 * Stand-in for the Google Play Billing library (com.android.billingclient.api), a billing service
 * that is not rebuilt here: a product, read from its JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }

    /**
     * The description.
     */
    public String a() {
        return json.optString("description");
    }

    /**
     * The formatted price.
     */
    public String c() {
        return json.optString("price");
    }

    /**
     * The price in micro-units.
     */
    public long d() {
        return json.optLong("price_amount_micros");
    }

    /**
     * The ISO 4217 currency code.
     */
    public String e() {
        return json.optString("price_currency_code");
    }

    /**
     * The SKU.
     */
    public String f() {
        return json.optString("productId");
    }

    /**
     * The title.
     */
    public String g() {
        return json.optString("title");
    }

    /**
     * The type, "inapp" or "subs".
     */
    public String h() {
        return json.optString("type");
    }
}
