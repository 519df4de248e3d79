package com.solbetor.finder.entities.filters;

/**
 * One selectable filter (fuel type, price type or amenity): DisplayName and FeatureId.
 */
public class FeatureFilter {

    private String displayName;
    private int featureId;

    public FeatureFilter(String displayName, int featureId) {
        this.displayName = displayName;
        this.featureId = featureId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getFeatureId() {
        return featureId;
    }
}
