/*
 * Fakes Google Play's in-app billing service for Robolectric tests. getBuyIntent builds the JSON
 * that a finished buy would return and keeps it in purchase. consumePurchase appends every token
 * it receives to consumed. A test can then pass purchase back through onActivityResult and check
 * what the activity consumed. getPurchases answers OK but carries no item lists, and most other
 * queries return null or a nonzero code.
 */
package com.peldera.basketball.master;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Google Play's billing service as a test binds it: it owns nothing, sells plain purchases, and records consumption. */
class FakeBillingService extends IInAppBillingService.Stub {
    /**
     * Holds the last purchase that getBuyIntent built. It is null until the first buy, and each
     * later buy overwrites it.
     */
    JSONObject purchase;
    /**
     * Keeps tokens in the order they were consumed. Duplicates are kept, so a purchase consumed
     * twice appears twice.
     */
    final List<String> consumed = new ArrayList<>();

    /**
     * Gives RESPONSE_CODE 0, the billing API's success code, which every successful answer here
     * starts from.
     */
    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // A result of 0 tells the caller that billing is supported, whatever version and type it
        // asks about.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return null;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        try {
            // For sku "coins" this gives orderId order-coins and purchaseToken token-coins. The
            // token is what consumePurchase later receives, with purchaseState 0 and the caller's
            // payload echoed back.
            purchase = new JSONObject().put("orderId", "order-" + sku).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", "token-" + sku);
        } catch (JSONException e) {
            // The AIDL method cannot declare the checked JSONException, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        Bundle bundle = ok();
        // The PendingIntent only has to exist. The activity starts it with
        // startIntentSenderForResult, and the test supplies the outcome by calling
        // onActivityResult itself.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return ok();
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumed.add(purchaseToken);
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 1;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String payload) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload,
            Bundle extraParams) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extraParams) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 1;
    }
}
