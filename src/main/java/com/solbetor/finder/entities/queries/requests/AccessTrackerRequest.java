package com.solbetor.finder.entities.queries.requests;

/**
 * Tracks a user action; the server receives ActionType (10 tire care opened, 11 call tapped).
 */
public class AccessTrackerRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private int actionType;

    public AccessTrackerRequest() {
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
