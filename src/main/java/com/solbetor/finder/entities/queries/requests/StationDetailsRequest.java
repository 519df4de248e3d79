/*
 * Request naming one station for a details lookup; stationId stays zero until setStationId sets
 * it.
 */
package com.solbetor.finder.entities.queries.requests;

/**
 * Station details: StationId.
 */
public class StationDetailsRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private int stationId;

    public StationDetailsRequest() {
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }
}
