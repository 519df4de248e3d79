package com.solbetor.finder.entities.unsorted;

/**
 * A station brand: Name, BrandId and whether the user may filter by it.
 */
public class Brand {

    private String name;
    private int brandId;
    private boolean filterable;

    public Brand(String name, int brandId) {
        this.name = name;
        this.brandId = brandId;
        this.filterable = true;
    }

    public String getName() {
        return name;
    }

    public int getBrandId() {
        return brandId;
    }

    public boolean isFilterable() {
        return filterable;
    }
}
