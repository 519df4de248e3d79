/*
 * Asks STATION for the details of one station. Each time fillParameters runs, it puts the id given
 * at construction into a new StationDetailsRequest. The reply is read as the
 * StationDetailsResponse wrapper rather than as a generic BaseResponse.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.StationDetailsRequest;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.StationDetailsResponse;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class StationDetailsQuery extends BaseQuery<StationDetailsPayload, StationDetailsRequest> {

    public static final int CALLBACK_CODE = 2398761;

    private int stationId;

    public StationDetailsQuery(Context context, QueryCallback callback, int stationId) {
        super(context, callback);
        this.stationId = stationId;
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
        // Gson fills the StationDetailsResponse wrapper class directly, so any fields that class
        // adds beyond the base response are read as well.
        return new TypeToken<StationDetailsResponse>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.STATION;
    }

    @Override
    protected StationDetailsRequest fillParameters() {
        StationDetailsRequest request = new StationDetailsRequest();
        // The id is sent unchanged. A zero or negative id is not checked here.
        request.setStationId(stationId);

        return request;
    }
}
