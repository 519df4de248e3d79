/*
 * Sends an AccessTrackerRequest built by the caller to the access tracker address and expects a
 * BaseResponse with a BasePayload; the query adds no fields of its own.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.AccessTrackerRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AccessTrackerQuery extends BaseQuery<BasePayload, AccessTrackerRequest> {

    public static final int CALLBACK_CODE = 7391001;

    /**
     * Returned unchanged by fillParameters, so changes made to this object after construction are
     * part of what is sent.
     */
    private AccessTrackerRequest request;

    public AccessTrackerQuery(Context context, QueryCallback callback, AccessTrackerRequest request) {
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
        // The anonymous TypeToken subclass keeps the full generic type BaseResponse<BasePayload>,
        // which a plain class literal would lose to erasure.
        return new TypeToken<BaseResponse<BasePayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.ACCESS_TRACKER;
    }

    @Override
    protected AccessTrackerRequest fillParameters() {
        return request;
    }
}
