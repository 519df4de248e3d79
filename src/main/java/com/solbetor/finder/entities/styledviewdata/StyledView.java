package com.solbetor.finder.entities.styledviewdata;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Style of a view: padding, height, background colours, rounded corners, alignment and border.
 * Subclasses add what their kind of view needs (StyledLabel text, StyledButton label, ...).
 */
public class StyledView {

    private Padding padding;
    private int height;
    private List<StateColor> colours;
    private StateColor backgroundColor;
    private RoundedCorner roundedCorner;
    private StyleAlignment viewAlignment;
    private Stroke border;

    public Padding getPadding() {
        return padding;
    }

    public int getHeight() {
        return height;
    }

    public List<StateColor> getColours() {
        return colours;
    }

    public StateColor getBackgroundColor() {
        return backgroundColor;
    }

    public RoundedCorner getRoundedCorner() {
        return roundedCorner;
    }

    public StyleAlignment getViewAlignment() {
        return viewAlignment;
    }

    public Stroke getBorder() {
        return border;
    }

    /**
     * Merges this stored style with an incoming one: each value the incoming style sets (non-null,
     * or non-zero for numbers and booleans) wins, the rest keep this style's values. An incoming
     * style of another class replaces this one. Neither style is changed; the result is a new
     * object.
     */
    public StyledView merge(StyledView incoming) {
        if (incoming == null) {
            return this;
        }
        if (incoming.getClass() != getClass()) {
            return incoming;
        }
        Gson gson = new Gson();
        StyledView merged = gson.fromJson(gson.toJson(this), getClass());
        try {
            for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(incoming);
                    if (isSet(value)) {
                        field.set(merged, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return incoming;
        }
        return merged;
    }

    private static boolean isSet(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return true;
    }

    /**
     * Two styles are equal when they are of the same class and hold the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Gson gson = new Gson();
        return gson.toJson(this).equals(gson.toJson(o));
    }

    @Override
    public int hashCode() {
        return new Gson().toJson(this).hashCode();
    }
}
