package com.solbetor.finder.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hashes used for the games and loyalty credentials.
 */
public abstract class GBSecurity {

    /**
     * The SHA-1 digest of the value, as hex text or, when base64 is set, as Base64 text.
     */
    public static String GBAuthKey(String value, boolean base64) {
        byte[] digest = digest("SHA-1", value);
        return base64 ? Base64.encodeToString(digest, false) : toHex(digest);
    }

    /**
     * The SHA-256 digest of the value as hex text.
     */
    public static String generateSessionVal(String value) {
        return toHex(digest("SHA-256", value));
    }

    /**
     * Today's UTC date as yyyyMMdd.
     */
    public static String getSecurityDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] digest(String algorithm, String value) {
        try {
            return MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
