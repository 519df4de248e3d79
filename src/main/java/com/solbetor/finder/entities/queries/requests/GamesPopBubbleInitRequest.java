/*
 * Request body for starting bubble pop. The game user id is read when the request is built, and
 * the prize image width is set afterwards.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.controllers.GamesController;

/**
 * Bubble pop init: GameUserId and PrizeImageWidth.
 */
public class GamesPopBubbleInitRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private transient Context context;

    private int gameUserId;
    private int prizeImageWidth;

    public GamesPopBubbleInitRequest(Context context) {
        this.context = context;
        // Same parse as the card request: an id that is not a whole number makes the constructor
        // throw NumberFormatException.
        gameUserId = Integer.parseInt(GamesController.getId(context, GamesController.NO_ID));
    }

    public void setPrizeImageWidth(int prizeImageWidth) {
        this.prizeImageWidth = prizeImageWidth;
    }
}
