/*
 * Turns each configuration entry into a Data object that pairs its key list with one value. Keys
 * are collected in array order. readValue dispatches the value by JSON kind. Styled-view objects
 * are handed to ColorDeserializer's style Gson, so their colour text is parsed without this
 * deserializer running again.
 */
package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.solbetor.finder.entities.styledviewdata.Data;
import com.solbetor.finder.entities.styledviewdata.StyledButton;
import com.solbetor.finder.entities.styledviewdata.StyledDivider;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.entities.styledviewdata.StyledSlideScreen;
import com.solbetor.finder.entities.styledviewdata.StyledTableCell;
import com.solbetor.finder.entities.styledviewdata.StyledTextField;
import com.solbetor.finder.entities.styledviewdata.StyledView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a configuration entry {"Keys":[...],"Value":X}.
 */
public class ConfigurationsDataValueDeserializer implements JsonDeserializer<Data> {

    @Override
    public Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson's getAsJsonObject throws if the entry is not a JSON object.
        JsonObject object = json.getAsJsonObject();

        List<String> keys = new ArrayList<String>();
        JsonElement keysElement = object.get("Keys");
        // A missing or non-array Keys member gives an empty list, never null.
        if (keysElement != null && keysElement.isJsonArray()) {
            for (JsonElement key : keysElement.getAsJsonArray()) {
                // A number key becomes its text, so 5 is stored as "5". An object or array key
                // makes getAsString throw.
                keys.add(key.getAsString());
            }
        }

        // A missing or null Value member makes readValue return null, and Data still receives the
        // keys.
        return new Data(keys, readValue(object.get("Value")));
    }

    // Value rule: an object with a "Type" member (Label, Button, Divider, TextField, TableCell, SlideScreen, View) becomes that StyledView subclass, an object without Type but with "Text" becomes a StyledLabel, any other object or array stays a JsonElement, and a string/number/boolean becomes String/Double/Boolean.
    private Object readValue(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                // Every number becomes a Double, so 3 is stored as 3.0. Readers that expect an int
                // must convert.
                return primitive.getAsDouble();
            }
            return primitive.getAsString();
        }
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            Class<? extends StyledView> styleClass = null;
            JsonElement type = object.get("Type");
            // A primitive Type member decides alone. For example, {"Type":"Foo","Text":"x"} has no
            // mapped class, and because the Text branch is never tried, it stays a JsonObject. A
            // Type member that is not a primitive falls through to the Text check.
            if (type != null && type.isJsonPrimitive()) {
                styleClass = getStyleClass(type.getAsString());
            } else if (object.has("Text")) {
                styleClass = StyledLabel.class;
            }
            if (styleClass != null) {
                // A new style Gson is created for each styled value.
                return ColorDeserializer.createStyleGson().fromJson(object, styleClass);
            }
            return object;
        }
        // Only arrays reach this point, because nulls, primitives and objects have already
        // returned.
        return value.getAsJsonArray();
    }

    /**
     * Names are matched case-sensitively, so "label" returns null and its object stays raw JSON.
     */
    private static Class<? extends StyledView> getStyleClass(String type) {
        if ("Label".equals(type)) {
            return StyledLabel.class;
        } else if ("Button".equals(type)) {
            return StyledButton.class;
        } else if ("Divider".equals(type)) {
            return StyledDivider.class;
        } else if ("TextField".equals(type)) {
            return StyledTextField.class;
        } else if ("TableCell".equals(type)) {
            return StyledTableCell.class;
        } else if ("SlideScreen".equals(type)) {
            return StyledSlideScreen.class;
        } else if ("View".equals(type)) {
            return StyledView.class;
        }
        return null;
    }
}
