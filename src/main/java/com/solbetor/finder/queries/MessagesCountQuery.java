/*
 * Asks the message-count address for a MessagesCountResponse using a plain BaseRequest, so the
 * body carries only the shared fields the base query fills in. Results reach the callback under
 * CALLBACK_CODE.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.payloads.MessagesCountPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.MessagesCountResponse;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MessagesCountQuery extends BaseQuery<MessagesCountPayload, BaseRequest> {

    public static int CALLBACK_CODE = 8797881;

    public MessagesCountQuery(Context context, QueryCallback callback) {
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
        // The anonymous TypeToken subclass keeps the full response type for Gson to parse into.
        return new TypeToken<MessagesCountResponse>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.MESSAGE_COUNT;
    }

    @Override
    protected BaseRequest fillParameters() {
        // No query-specific fields; device, network, language, location, time, version and root
        // are set afterwards by the base query's fillBaseRequest.
        return new BaseRequest();
    }

}
