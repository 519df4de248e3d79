package com.solbetor.finder.queries.deserializers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solbetor.finder.entities.styledviewdata.StateColor;

import java.lang.reflect.Type;

/**
 * Reads a StateColor from "#RRGGBB"/"#AARRGGBB" text or an ARGB number (both states get that
 * colour), or from {"Normal":colour,"Pressed":colour} (a missing Pressed takes Normal).
 */
public class ColorDeserializer implements JsonDeserializer<StateColor> {

    /**
     * A Gson for style classes: the server's naming policy and colour parsing, with no adapter for
     * the style classes themselves, so the style deserializers can use it without recursing.
     */
    public static Gson createStyleGson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).registerTypeAdapter(StateColor.class, new ColorDeserializer()).create();
    }

    @Override
    public StateColor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            JsonElement normal = getMember(object, "Normal");
            JsonElement pressed = getMember(object, "Pressed");
            int normalColour = normal == null ? 0 : parseColour(normal);
            int pressedColour = pressed == null ? normalColour : parseColour(pressed);
            return new StateColor(normalColour, pressedColour);
        }
        int colour = parseColour(json);
        return new StateColor(colour, colour);
    }

    // Accepts the server's member name and the field name a plain Gson writes.
    private static JsonElement getMember(JsonObject object, String name) {
        JsonElement member = object.get(name);
        if (member == null) {
            member = object.get(name.toLowerCase());
        }
        return member == null || member.isJsonNull() ? null : member;
    }

    private static int parseColour(JsonElement element) {
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return (int) primitive.getAsLong();
        }
        String text = primitive.getAsString().trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        try {
            long value = Long.parseLong(text, 16);
            if (text.length() <= 6) {
                value |= 0xFF000000L;
            }
            return (int) value;
        } catch (NumberFormatException e) {
            throw new JsonParseException("Not a colour: " + primitive.getAsString());
        }
    }
}
