package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.styledviewdata.StyledTextField;

import java.lang.reflect.Type;

/**
 * Builds a StyledTextField with the style Gson, which parses colour text and has no StyledTextField adapter.
 */
public class StyledTextFieldDeserializer implements JsonDeserializer<StyledTextField> {

    @Override
    public StyledTextField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ColorDeserializer.createStyleGson().fromJson(json, StyledTextField.class);
    }
}
