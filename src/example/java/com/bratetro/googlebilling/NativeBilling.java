/*
 * Replaces the billing class's native result callbacks. Each callback flattens its items or
 * purchases into strings with describe and passes them, with the response code, to
 * NativeGame.hear. Tests then read them back as text such as RESTORE(0, [no_ads order GPA.1-no_ads
 * token token-no_ads state 0]).
 */
package com.bratetro.googlebilling;

import com.bratetro.example.NativeGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of billing: records each callback, with the items and purchases written
 * out field by field.
 */
@Implements(s3eAndroidGooglePlayBilling.class)
public class NativeBilling {
    public static String describe(s3eAndroidGooglePlayBilling.S3eBillingItemInfo item) {
        return item.m_ProductID + " " + item.m_Type + " " + item.m_Price + " " + item.m_PriceMicros + " "
                + item.m_CurrencyCode + " '" + item.m_Title + "' '" + item.m_Description + "'";
    }

    public static String describe(s3eAndroidGooglePlayBilling.S3eBillingPurchase purchase) {
        // A null purchase is written as no purchase, which is how a refused or failed request
        // shows up, for example PURCHASE(1, no purchase).
        return purchase == null ? "no purchase" : purchase.m_ProductId + " order " + purchase.m_OrderID
                + " token " + purchase.m_PurchaseToken + " state " + purchase.m_PurchaseState;
    }

    @Implementation
    protected static void native_LIST_PRODUCTS_CALLBACK(int responseCode, String message, s3eAndroidGooglePlayBilling.S3eBillingItemInfo[] list) {
        // A null list stays null and is recorded as null, as in LIST_PRODUCTS(3, null) after a
        // lost connection; otherwise each entry is described in its original order.
        String[] items = list == null ? null : new String[list.length];
        for (int n = 0; list != null && n < list.length; n++) items[n] = describe(list[n]);
        NativeGame.hear("LIST_PRODUCTS", responseCode, items);
    }

    @Implementation
    protected static void native_PURCHASE_CALLBACK(int responseCode, String message, s3eAndroidGooglePlayBilling.S3eBillingPurchase purchase) {
        NativeGame.hear("PURCHASE", responseCode, describe(purchase));
    }

    @Implementation
    protected static void native_RESTORE_CALLBACK(int responseCode, String message, s3eAndroidGooglePlayBilling.S3eBillingPurchase[] purchases) {
        String[] items = purchases == null ? null : new String[purchases.length];
        for (int n = 0; purchases != null && n < purchases.length; n++) items[n] = describe(purchases[n]);
        NativeGame.hear("RESTORE", responseCode, items);
    }
}
