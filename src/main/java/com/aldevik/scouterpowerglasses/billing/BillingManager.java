/*
 * Keeps what the store sells and what the user owns. The constructor asks the client for both
 * offers, and onOffers turns the reply into PurchaseOffer objects. buy marks a product as owned
 * only when the purchase succeeds, and restore marks every product the client reports as owned.
 * Each of these paths ends by running onChange. This class only ever writes true.
 */
package com.aldevik.scouterpowerglasses.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.Map;

/**
 * Asks the store for the two offers, buys and restores them, and keeps what is bought in the
 * default preferences under the product's id. onChange runs whenever offers or purchases change.
 */
public class BillingManager implements BillingClient.OffersListener {
    /**
     * Both the store product ids and the preference keys for ownership.
     */
    public static final String NO_ADS = "scouter.noads";
    public static final String FULL_POWER = "scouter.fullpower";

    private final BillingClient client;
    private final SharedPreferences preferences;
    private final Runnable onChange;
    private PurchaseOffer noAds;
    private PurchaseOffer fullPower;

    public BillingManager(Context context, BillingClient client, Runnable onChange) {
        this.client = client;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.onChange = onChange;
        // This object is the listener, so onOffers is the reply to this call.
        client.queryOffers(Arrays.asList(NO_ADS, FULL_POWER), this);
    }

    @Override
    public void onOffers(Map<String, String> descriptions) {
        noAds = offer(descriptions.get(NO_ADS));
        fullPower = offer(descriptions.get(FULL_POWER));
        onChange.run();
    }

    private static PurchaseOffer offer(String description) {
        // A product missing from the reply gives a null offer.
        return description == null ? null : new PurchaseOffer(description);
    }

    /** Null until the store has answered. */
    public PurchaseOffer getNoAds() {
        return noAds;
    }

    /** Null until the store has answered. */
    public PurchaseOffer getFullPower() {
        return fullPower;
    }

    public void buy(String productId) {
        // A failed purchase changes nothing and does not run onChange.
        if (client.purchase(productId)) {
            preferences.edit().putBoolean(productId, true).apply();
            onChange.run();
        }
    }

    public void restore() {
        SharedPreferences.Editor editor = preferences.edit();
        // Every owned product goes into one editor, which is applied once. Flags already set stay
        // true even if the product is not listed.
        for (String productId : client.queryOwned()) {
            editor.putBoolean(productId, true);
        }
        editor.apply();
        // Runs even when nothing is owned.
        onChange.run();
    }
}
