package com.solbetor.finder.entities.styledviewdata;

/**
 * A colour for the normal and the pressed state, as ARGB ints. The server sends "#RRGGBB" or
 * "#AARRGGBB" text; ColorDeserializer turns it into ints.
 */
public class StateColor {

    private int normal;
    private int pressed;

    public StateColor(int normal, int pressed) {
        this.normal = normal;
        this.pressed = pressed;
    }

    public int getNormal() {
        return normal;
    }

    public int getPressed() {
        return pressed;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StateColor)) {
            return false;
        }
        StateColor other = (StateColor) o;
        return normal == other.normal && pressed == other.pressed;
    }

    @Override
    public int hashCode() {
        return 31 * normal + pressed;
    }
}
