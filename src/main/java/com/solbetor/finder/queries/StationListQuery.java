/*
 * Sends a StationListRequest that the caller built to STATION_LIST, and reads the reply as
 * BaseResponse<StationListPayload>. The query only carries the request; it adds no parameters of
 * its own.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class StationListQuery extends BaseQuery<StationListPayload, StationListRequest> {

    public static final int CALLBACK_CODE = 123423421;

    /**
     * The caller's object is held by reference, so any change the caller makes before sending
     * appears in the request that goes out.
     */
    private StationListRequest request;

    public StationListQuery(Context context, QueryCallback callback, StationListRequest request) {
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
        return new TypeToken<BaseResponse<StationListPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.STATION_LIST;
    }

    @Override
    protected StationListRequest fillParameters() {
        // The same object is returned on every call. It is null if the query was constructed with
        // null.
        return request;
    }
}
