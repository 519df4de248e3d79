package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.stations.FoodMenuItem;
import com.solbetor.finder.entities.stations.FoodMenuSection;

import java.io.Serializable;
import java.util.List;

/**
 * A station's food menu: MenuId, StationId, Name, HasSections. The station details name it; the
 * food menu service gives its content, Sections or, without sections, Items.
 */
public class MenuPayload extends BasePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private int menuId;
    private int stationId;
    private String name;
    private boolean hasSections;
    private List<FoodMenuSection> sections;
    private List<FoodMenuItem> items;

    public int getMenuId() {
        return menuId;
    }

    public int getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public boolean isHasSections() {
        return hasSections;
    }

    public List<FoodMenuSection> getSections() {
        return sections;
    }

    public List<FoodMenuItem> getItems() {
        return items;
    }
}
