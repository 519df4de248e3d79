/*
 * Forwards a caller-built GamesPopBubbleCardRequest to the bubble pop card address and reads the
 * answer as BaseResponse<GamesPopBubbleCardPayload>; the query itself only supplies the name,
 * code, url and type.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.GamesPopBubbleCardRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleCardPayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GamesPopBubbleCardQuery extends BaseQuery<GamesPopBubbleCardPayload, GamesPopBubbleCardRequest> {

    /**
     * Public so code outside the query can compare it with the value getCallbackCode returns.
     */
    public static final int CALLBACK_CODE = 9375639;

    private GamesPopBubbleCardRequest request;

    public GamesPopBubbleCardQuery(Context context, QueryCallback callback, GamesPopBubbleCardRequest request) {
        super(context, callback);
        this.request = request;
    }

    @Override
    protected String getQueryName() {
        // getSimpleName gives "GamesPopBubbleCardQuery", so renaming the class changes this name.
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<BaseResponse<GamesPopBubbleCardPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.BUBBLE_POP_CARD;
    }

    @Override
    protected GamesPopBubbleCardRequest fillParameters() {
        // The same stored object is returned on every call, not a copy.
        return request;
    }
}
