/*
 * Sends a BaseRequest supplied by the caller to the retrieve strings address and reads the reply
 * as BaseResponse<RetrieveStringsPayload>; unlike MessagesListQuery it reuses the caller's request
 * instead of making a new one.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.RetrieveStringsPayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RetrieveStringsQuery extends BaseQuery<RetrieveStringsPayload, BaseRequest> {

    public static final int CALLBACK_CODE = 126721;

    /**
     * Any BaseRequest subclass instance may be stored here; fillParameters hands back that exact
     * object.
     */
    private BaseRequest request;

    public RetrieveStringsQuery(Context context, QueryCallback callback, BaseRequest request) {
        super(context, callback);
        this.request = request;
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
        // The TypeToken keeps RetrieveStringsPayload as the response's payload type at runtime.
        return new TypeToken<BaseResponse<RetrieveStringsPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.RETRIEVE_STRINGS;
    }

    @Override
    protected BaseRequest fillParameters() {
        return request;
    }
}
