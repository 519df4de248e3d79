package com.solbetor.finder.entities.stations;

import java.io.Serializable;

/**
 * One dish or drink of a food menu: Name, Description, Price (as shown).
 */
public class FoodMenuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String price;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
