package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.styledviewdata.StyledView;

import java.lang.reflect.Type;

/**
 * Registered for StyledTableCell and StyledSlideScreen: builds the requested class with the style
 * Gson, which parses colour text and has no adapter for either class.
 */
public class StyledViewSubClassCellDeserializer implements JsonDeserializer<StyledView> {

    @Override
    public StyledView deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ColorDeserializer.createStyleGson().fromJson(json, typeOfT);
    }
}
