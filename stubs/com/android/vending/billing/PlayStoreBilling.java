package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (a billing service, not rebuilt here). It sells the
 * skus it is given, each at TWD 30, keeps the purchases owned until they are consumed, and answers
 * unpaid: its purchase screen (answerPurchase) answers "user cancelled", unless a test's own call to
 * payNextPurchase() has made the next purchase paid. A purchase's signature is the Base64 SHA-256 of
 * its data.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Collection<String> skus;
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean payNext;
    private int orders;

    public PlayStoreBilling(Context context, Collection<String> skus) {
        this.context = context;
        this.skus = skus;
    }

    /** Only a test calls this: the next purchase screen answers paid. */
    public void payNextPurchase() {
        payNext = true;
    }

    public static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every known sku gets the same fixed TWD price, and the type argument is copied back
     * unchecked, whereas the Play Store reports each product's own price, currency and type.
     */
    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (skus.contains(sku)) {
                details.add(json("productId", sku, "type", type, "price", "NT$30.00", "price_amount_micros", "30000000",
                        "price_currency_code", "TWD", "title", sku, "description", sku));
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!skus.contains(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("packageName", packageName).putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /**
     * Only INAPP_PURCHASE_DATA_LIST is filled, and type and continuationToken are ignored; the
     * Play Store also returns the item and signature lists and a continuation token.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /** The purchase screen that BUY_INTENT opens: fills its answer into data and returns the activity result. */
    public synchronized int answerPurchase(Intent screen, Intent data) {
        if (!payNext) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        payNext = false;
        String token = UUID.randomUUID().toString();
        String purchase = json("orderId", "GPA.0000-" + (++orders), "packageName", screen.getStringExtra("packageName"),
                "productId", screen.getStringExtra("sku"), "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0, "purchaseToken", token);
        owned.put(token, purchase);
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
        return Activity.RESULT_OK;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
