package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.styledviewdata.StyledDivider;

import java.lang.reflect.Type;

/**
 * Builds a StyledDivider with the style Gson, which parses colour text and has no StyledDivider adapter.
 */
public class StyledDividerDeserializer implements JsonDeserializer<StyledDivider> {

    @Override
    public StyledDivider deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ColorDeserializer.createStyleGson().fromJson(json, StyledDivider.class);
    }
}
