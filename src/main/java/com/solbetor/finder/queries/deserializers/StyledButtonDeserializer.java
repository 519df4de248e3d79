package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.styledviewdata.StyledButton;

import java.lang.reflect.Type;

/**
 * Builds a StyledButton with the style Gson, which parses colour text and has no StyledButton adapter.
 */
public class StyledButtonDeserializer implements JsonDeserializer<StyledButton> {

    @Override
    public StyledButton deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ColorDeserializer.createStyleGson().fromJson(json, StyledButton.class);
    }
}
