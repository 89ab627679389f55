package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play's billing library, which no open registry serves and which needs the
 * store. It offers the app's two products, each with a description, answers every purchase
 * unpaid and owns nothing; only a test's own call to setPaid makes a product paid and owned.
 */
public class BillingClient {
    public interface OffersListener {
        void onOffers(Map<String, String> descriptions);
    }

    private static final Map<String, String> PRODUCTS = new HashMap<>();

    static {
        PRODUCTS.put("scouter.noads", "Left lens: no more ads.");
        PRODUCTS.put("scouter.fullpower", "Right lens: the scouter's full power.");
    }

    private final Set<String> paid = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Answers later on the main thread, as the store does, with the products that it sells. */
    public void queryOffers(List<String> productIds, OffersListener listener) {
        Map<String, String> descriptions = new HashMap<>();
        for (String productId : productIds) {
            if (PRODUCTS.containsKey(productId)) {
                descriptions.put(productId, PRODUCTS.get(productId));
            }
        }
        handler.post(() -> listener.onOffers(descriptions));
    }

    /** True when the purchase is paid. */
    public boolean purchase(String productId) {
        // Answers at once from setPaid alone, unlike Play Billing, where launchBillingFlow opens
        // the store and results reach a PurchasesUpdatedListener.
        return paid.contains(productId);
    }

    public Set<String> queryOwned() {
        return new HashSet<>(paid);
    }

    public void setPaid(String productId) {
        paid.add(productId);
    }
}
