/*
 * Holds the fuel type, price type and amenity filter groups of the init payload. There is no
 * constructor or setter, so the fields are filled from outside, as by deserialization.
 */
package com.solbetor.finder.entities.filters;

import java.util.List;

/**
 * Init payload filters: FuelTypes, PriceTypes and the amenity groups.
 */
public class FilterGroups {

    private FilterGroup fuelTypes;
    private FilterGroup priceTypes;
    private List<FilterGroup> amenities;

    public FilterGroup getFuelTypes() {
        return fuelTypes;
    }

    public FilterGroup getPriceTypes() {
        return priceTypes;
    }

    public List<FilterGroup> getAmenities() {
        return amenities;
    }
}
