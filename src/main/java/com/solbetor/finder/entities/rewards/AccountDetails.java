package com.solbetor.finder.entities.rewards;

import java.util.ArrayList;

/**
 * Loyalty account: the detail rows, and the per-gallon discount or points balance when the
 * account has one.
 */
public class AccountDetails {

    private ArrayList<Row> accountFields;
    private boolean hasPerGallonDiscount;
    private float perGallonDiscount;
    private boolean hasPointsBalance;
    private String pointsBalance;

    public ArrayList<Row> getAccountFields() {
        return accountFields;
    }

    public boolean isHasPerGallonDiscount() {
        return hasPerGallonDiscount;
    }

    public float getPerGallonDiscount() {
        return perGallonDiscount;
    }

    public boolean isHasPointsBalance() {
        return hasPointsBalance;
    }

    public String getPointsBalance() {
        return pointsBalance;
    }
}
