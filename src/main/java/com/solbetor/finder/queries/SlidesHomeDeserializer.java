package com.solbetor.finder.queries;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.entities.slides.SlideCell;
import com.solbetor.finder.entities.slides.SlideDivider;
import com.solbetor.finder.entities.slides.SlideImage;
import com.solbetor.finder.entities.slides.SlideItem;
import com.solbetor.finder.entities.slides.SlideLabel;
import com.solbetor.finder.entities.slides.SlideLayout;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Builds the slide item class its ItemType names: 1 layout, 2 cell, 3 image, 4 label, 5 divider.
 * Layouts and cells are read through the context, so their child items come back here; an
 * unknown type is read as a plain SlideItem by a Gson without this adapter.
 */
public class SlidesHomeDeserializer implements JsonDeserializer<SlideItem> {

    @Override
    public SlideItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        JsonElement itemType = object.get("ItemType");
        int type = itemType == null || itemType.isJsonNull() ? Slide.ItemType.UNDEFINED : itemType.getAsInt();

        switch (type) {
            case Slide.ItemType.LAYOUT:
                return context.deserialize(json, SlideLayout.class);
            case Slide.ItemType.CELL:
                return context.deserialize(json, SlideCell.class);
            case Slide.ItemType.IMAGE:
                return context.deserialize(json, SlideImage.class);
            case Slide.ItemType.LABEL:
                return context.deserialize(json, SlideLabel.class);
            case Slide.ItemType.DIVIDER:
                return context.deserialize(json, SlideDivider.class);
            default:
                return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(json, SlideItem.class);
        }
    }
}
