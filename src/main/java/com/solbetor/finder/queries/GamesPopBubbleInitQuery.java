package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.GamesPopBubbleInitRequest;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleInitPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.GamesPopBubbleInitResponse;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GamesPopBubbleInitQuery extends BaseQuery<GamesPopBubbleInitPayload, GamesPopBubbleInitRequest> {

    public static final int CALLBACK_CODE = 93854239;

    private GamesPopBubbleInitRequest request;

    public GamesPopBubbleInitQuery(Context context, QueryCallback callback, GamesPopBubbleInitRequest request) {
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
        Type type = new TypeToken<GamesPopBubbleInitResponse>() {
        }.getType();

        return type;
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.BUBBLE_POP_INIT;
    }

    @Override
    protected GamesPopBubbleInitRequest fillParameters() {
        return request;
    }
}
