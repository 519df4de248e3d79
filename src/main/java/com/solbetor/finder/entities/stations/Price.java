/*
 * Holds one posted price as read-only values. With no setter and no constructor of its own, each
 * field keeps its default (0, false or null) unless something outside the class fills it, as
 * deserialization does for this Serializable type.
 */
package com.solbetor.finder.entities.stations;

import java.io.Serializable;

/**
 * A posted price: Price, FuelType, PriceType, FuelName, InCentsPerLiter, SuperScriptAmount.
 */
public class Price implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private double price;
    private int fuelType;
    private int priceType;
    private String fuelName;
    private boolean inCentsPerLiter;
    private String superScriptAmount;

    public double getPrice() {
        return price;
    }

    public int getFuelType() {
        return fuelType;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getFuelName() {
        return fuelName;
    }

    public boolean isInCentsPerLiter() {
        return inCentsPerLiter;
    }

    public String getSuperScriptAmount() {
        return superScriptAmount;
    }
}
