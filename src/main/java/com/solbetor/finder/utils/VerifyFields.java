package com.solbetor.finder.utils;

public abstract class VerifyFields {

    /**
     * True for null or empty text.
     */
    public static boolean isNull(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null only; empty text counts as set.
     */
    public static boolean isNullWithoutEmpty(CharSequence text) {
        return text == null;
    }

    /**
     * True for null, empty text or "0".
     */
    public static boolean isNullOrZero(CharSequence text) {
        return isNull(text) || "0".equals(text.toString());
    }
}
