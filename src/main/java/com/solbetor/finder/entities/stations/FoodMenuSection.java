package com.solbetor.finder.entities.stations;

import java.io.Serializable;
import java.util.List;

/**
 * A section of a station's food menu: Name, Items.
 */
public class FoodMenuSection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<FoodMenuItem> items;

    public String getName() {
        return name;
    }

    public List<FoodMenuItem> getItems() {
        return items;
    }
}
