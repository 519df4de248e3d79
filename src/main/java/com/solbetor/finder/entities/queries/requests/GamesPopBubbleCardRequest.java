/*
 * Request body for buying a bubble pop card. The game user id is fixed when the request is built,
 * and the credits and prize set id are set afterwards.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.controllers.GamesController;

/**
 * Bubble pop card purchase: GameUserId, CurrentCredits and PrizeSetId.
 */
public class GamesPopBubbleCardRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the Context stays out of Java serialization and out of gson output.
     */
    private transient Context context;

    private int gameUserId;
    private int currentCredits;
    private int prizeSetId;

    public GamesPopBubbleCardRequest(Context context) {
        this.context = context;
        // The id comes back as a String and is parsed here, so text that is not a whole number
        // makes the constructor throw NumberFormatException.
        gameUserId = Integer.parseInt(GamesController.getId(context, GamesController.NO_ID));
    }

    public void setCurrentCredits(int currentCredits) {
        this.currentCredits = currentCredits;
    }

    public void setPrizeSetId(int prizeSetId) {
        this.prizeSetId = prizeSetId;
    }
}
