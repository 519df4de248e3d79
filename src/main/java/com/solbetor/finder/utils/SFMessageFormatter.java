package com.solbetor.finder.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills "{0}", "{1}"... with arguments, and "{FieldName}" with a station's fields.
 */
public abstract class SFMessageFormatter {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");
    // Only plain values (numbers, text, flags) of a station are offered to the patterns.
    private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    Class<?> type = field.getDeclaredClass();
                    return !(type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            }).create();

    /**
     * Replaces each "{n}" with the n-th argument; placeholders without an argument stay as they are.
     */
    public static String format(String text, Object... args) {
        if (text == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1);
            String replacement = matcher.group();
            if (args != null && name.matches("\\d+")) {
                int index = Integer.parseInt(name);
                if (index < args.length) {
                    replacement = String.valueOf(args[index]);
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Replaces each "{Field}" with the station's value of that field (its JSON name, such as
     * "{Name}" or "{City}"); unknown fields become empty.
     */
    public static String formatStationLine(String pattern, StationDetailsPayload station) {
        if (pattern == null || station == null) {
            return "";
        }
        JsonObject fields = gson.toJsonTree(station).getAsJsonObject();
        StringBuffer result = new StringBuffer();
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        while (matcher.find()) {
            JsonElement value = fields.get(matcher.group(1));
            String replacement = value != null && value.isJsonPrimitive() ? value.getAsString() : "";
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString().trim();
    }
}
