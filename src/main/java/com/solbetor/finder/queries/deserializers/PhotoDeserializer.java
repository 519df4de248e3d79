/*
 * Builds a Photo from a JSON value in either of two forms. A bare primitive is taken as the URL
 * and never marked as main. An object has its Url and IsMain members read separately, with
 * null-safe defaults.
 */
package com.solbetor.finder.queries.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.stations.Photo;

import java.lang.reflect.Type;

/**
 * Reads a photo given as its URL text or as {"Url":...,"IsMain":bool}.
 */
public class PhotoDeserializer implements JsonDeserializer<Photo> {

    @Override
    public Photo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            // A number primitive becomes its text, so 12 gives the URL "12".
            return new Photo(json.getAsString(), false);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement url = object.get("Url");
        JsonElement isMain = object.get("IsMain");
        // A missing or null Url gives a null URL. A missing or null IsMain gives false.
        return new Photo(url == null || url.isJsonNull() ? null : url.getAsString(), isMain != null && !isMain.isJsonNull() && isMain.getAsBoolean());
    }
}
