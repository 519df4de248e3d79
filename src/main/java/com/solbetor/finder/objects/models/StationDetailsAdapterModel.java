/*
 * Holds one station screen row; its text and icon can be changed after creation, but its id is
 * fixed.
 */
package com.solbetor.finder.objects.models;

/**
 * One row of the station screen: its text, icon resource and row id.
 */
public class StationDetailsAdapterModel {

    private String text;
    private int iconResouce;
    /**
     * Final, unlike text and icon, so a row keeps its identity when its content is updated.
     */
    private final String id;

    public StationDetailsAdapterModel(String text, int iconResouce, String id) {
        this.text = text;
        this.iconResouce = iconResouce;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconResouce() {
        return iconResouce;
    }

    public void setIconResouce(int iconResouce) {
        this.iconResouce = iconResouce;
    }
}
