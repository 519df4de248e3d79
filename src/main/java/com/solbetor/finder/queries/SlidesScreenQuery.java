/*
 * Posts a SlidesScreenRequest to SLIDES_SCREEN and reads the reply as BaseResponse<SlidesPayload>.
 * The request holds the screen id given to the constructor.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.SlidesPayload;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads the slides of one slide screen by its id.
 */
public class SlidesScreenQuery extends BaseQuery<SlidesPayload, SlidesScreenQuery.SlidesScreenRequest> {

    public static final int CALLBACK_CODE = 44440021;

    /**
     * Fixed at construction, so each query object serves exactly one screen.
     */
    private int screenId;

    public SlidesScreenQuery(Context context, QueryCallback callback, int screenId) {
        super(context, callback);
        this.screenId = screenId;
    }

    @Override
    protected String getQueryName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<BaseResponse<SlidesPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.SLIDES_SCREEN;
    }

    @Override
    protected SlidesScreenRequest fillParameters() {
        // A fresh request is built on each call. Unlike the home query's InitRequest, it is built
        // without the context.
        SlidesScreenRequest request = new SlidesScreenRequest();
        // The outer class can assign the nested class's private field directly, so the request
        // needs no setter.
        request.screenId = screenId;

        return request;
    }

    // Sent as ScreenId beside the base fields.
    public static class SlidesScreenRequest extends BaseRequest {
        /**
         * Keeps the Java serialization identifier of the request fixed.
         */
        private static final long serialVersionUID = 1L;

        private int screenId;
    }
}
