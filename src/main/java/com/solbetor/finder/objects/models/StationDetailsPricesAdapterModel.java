/*
 * Extends the station row model with two price texts, held as styled Spanned values, and a flag
 * for whether a discount applies. All three can be replaced after creation.
 */
package com.solbetor.finder.objects.models;

import android.text.Spanned;

/**
 * The fuel row of the station screen: the posted price and, when the member has one, the
 * discounted price.
 */
public class StationDetailsPricesAdapterModel extends StationDetailsAdapterModel {

    private Spanned discount;
    private Spanned price;
    /**
     * Stored separately from discount, so a discount text can be held even while this flag is
     * false.
     */
    private boolean hasDiscount;

    /**
     * The first three arguments go to the base row; the price fields are stored as given, without
     * checks.
     */
    public StationDetailsPricesAdapterModel(String text, int iconResouce, String id, Spanned discount, Spanned price, boolean hasDiscount) {
        super(text, iconResouce, id);
        this.discount = discount;
        this.price = price;
        this.hasDiscount = hasDiscount;
    }

    public Spanned getDiscount() {
        return discount;
    }

    public void setDiscount(Spanned discount) {
        this.discount = discount;
    }

    public Spanned getPrice() {
        return price;
    }

    public void setPrice(Spanned price) {
        this.price = price;
    }

    public boolean getHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }
}
