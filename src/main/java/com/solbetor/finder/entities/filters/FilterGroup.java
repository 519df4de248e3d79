package com.solbetor.finder.entities.filters;

import java.util.List;

/**
 * A named group of filters: {"Name":..., "Filters":[FeatureFilter]}.
 */
public class FilterGroup {

    private String name;
    private List<FeatureFilter> filters;

    public List<FeatureFilter> getFilters() {
        return filters;
    }
}
