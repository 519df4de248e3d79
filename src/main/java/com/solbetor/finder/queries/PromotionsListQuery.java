/*
 * Sends a caller-built PromotionsListRequest to the promotions address and reads the answer as the
 * PromotionsListResponse wrapper, while the class is typed with PromotionsListPayload as its
 * payload.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.PromotionsListRequest;
import com.solbetor.finder.entities.queries.responses.payloads.PromotionsListPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.PromotionsListResponse;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PromotionsListQuery extends BaseQuery<PromotionsListPayload, PromotionsListRequest> {

    public static final int CALLBACK_CODE = 3427845;

    /**
     * Set once in the constructor; nothing in the class replaces it.
     */
    private PromotionsListRequest request;

    public PromotionsListQuery(Context context, QueryCallback callback, PromotionsListRequest request) {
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
        // Names the wrapper class directly, so the TypeToken carries no type argument here.
        return new TypeToken<PromotionsListResponse>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.PROMOTIONS;
    }

    @Override
    protected PromotionsListRequest fillParameters() {
        // Returns the stored request itself, the same object on each call.
        return request;
    }
}
