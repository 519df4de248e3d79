/*
 * Payload of a games authentication answer, holding the game user id.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

public class GamesAuthenticatePayload extends BasePayload {

    private int gameUserId;

    public int getGameUserId() {
        return gameUserId;
    }
}
