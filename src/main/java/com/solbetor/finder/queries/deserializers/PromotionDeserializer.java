package com.solbetor.finder.queries.deserializers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solbetor.finder.entities.promotions.Coupon;
import com.solbetor.finder.entities.promotions.Deal;

import java.lang.reflect.Type;

/**
 * Reads a promotion as a Coupon when it has a CouponCode member, otherwise as a Deal. Uses its
 * own Gson, which has no Deal adapter.
 */
public class PromotionDeserializer implements JsonDeserializer<Deal> {

    @Override
    public Deal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        if (json.isJsonObject() && json.getAsJsonObject().has("CouponCode")) {
            return gson.fromJson(json, Coupon.class);
        }
        return gson.fromJson(json, Deal.class);
    }
}
