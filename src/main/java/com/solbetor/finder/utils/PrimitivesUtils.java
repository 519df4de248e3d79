package com.solbetor.finder.utils;

public abstract class PrimitivesUtils {

    /**
     * The value, raised to the minimum when it is below it.
     */
    public static int setMinimumValue(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
