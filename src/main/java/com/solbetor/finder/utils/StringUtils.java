/*
 * Keeps only the ASCII letters and digits of a text; null gives "".
 */
package com.solbetor.finder.utils;

public abstract class StringUtils {

    public static String stripNonAlphanumericCharacters(String text) {
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9]", "");
    }
}
