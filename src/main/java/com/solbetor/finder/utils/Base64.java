/*
 * Wraps Android's Base64: lineSeparators picks DEFAULT, with wrapped lines, or NO_WRAP.
 */
package com.solbetor.finder.utils;

public abstract class Base64 {

    public static String encodeToString(byte[] data, boolean lineSeparators) {
        return android.util.Base64.encodeToString(data, lineSeparators ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }
}
