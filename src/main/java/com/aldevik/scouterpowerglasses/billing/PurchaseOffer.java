/*
 * An immutable holder for the text the store gives for one offer.
 */
package com.aldevik.scouterpowerglasses.billing;

/**
 * One offer of the store, as the store describes it.
 */
public class PurchaseOffer {
    private final String description;

    public PurchaseOffer(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
