/*
 * Sends a caller-built init request for the bubble pop game and, unlike the plain queries, holds
 * back the finished response until every prize image has been fetched on a separate thread.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.games.Prize;
import com.solbetor.finder.entities.queries.requests.GamesPopBubbleInitRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleInitPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.GamesPopBubbleInitResponse;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.utils.ConnectionUtils;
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
        return new TypeToken<GamesPopBubbleInitResponse>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.BUBBLE_POP_INIT;
    }

    @Override
    protected GamesPopBubbleInitRequest fillParameters() {
        return request;
    }

    /**
     * Downloads every prize image on a worker thread before the response is delivered.
     */
    @Override
    public void finish(final BaseResponse<? extends BasePayload> result) {
        // A new Thread is started per response, so finish returns at once and delivery happens
        // later, off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                // The cast assumes the payload is a GamesPopBubbleInitPayload; a null payload
                // passes the cast and is handled by the check below.
                GamesPopBubbleInitPayload payload = (GamesPopBubbleInitPayload) result.getPayload();
                if (payload != null && payload.getPrizes() != null) {
                    for (Prize prize : payload.getPrizes()) {
                        // Downloads run one after another; the second argument is the image url
                        // prefixed with bubbles_prize_, so a.png gives bubbles_prize_a.png.
                        prize.setPrizeImage(ConnectionUtils.getBitmapFromUrl(prize.getPrizeImageUrl(), "bubbles_prize_" + prize.getPrizeImageUrl(), context));
                    }
                }
                // Qualified super is needed inside the anonymous Thread, where plain super would
                // mean Thread; it runs only after the loop, so the response arrives with its
                // images set.
                GamesPopBubbleInitQuery.super.finish(result);
            }
        }.start();
    }
}
