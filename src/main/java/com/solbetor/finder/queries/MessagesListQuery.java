/*
 * Requests the message list from the message list address with nothing but a plain BaseRequest, so
 * the query needs no state beyond the context and callback passed to BaseQuery.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.MessagesListPayload;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;

import java.lang.reflect.Type;

/**
 * Loads the device's messages and their count; the request carries only the base fields.
 */
public class MessagesListQuery extends BaseQuery<MessagesListPayload, BaseRequest> {

    public static final int CALLBACK_CODE = 8797882;

    public MessagesListQuery(Context context, QueryCallback callback) {
        super(context, callback);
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
        // Declared as BaseResponse<MessagesListPayload> through a TypeToken so the payload class
        // survives erasure.
        return new TypeToken<BaseResponse<MessagesListPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.MESSAGE_LIST_LOAD;
    }

    @Override
    protected BaseRequest fillParameters() {
        // A new BaseRequest per call with no added fields; whatever it carries comes from
        // BaseRequest itself.
        return new BaseRequest();
    }
}
