/*
 * Request body for the deals list: which stations to search and which promotion type, both set
 * after construction.
 */
package com.solbetor.finder.entities.queries.requests;

import java.util.List;

/**
 * Deals search: StationIds (empty for all stations) and PromoType.
 */
public class PromotionsListRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as the caller's list reference, with no copy.
     */
    private List<Integer> stationIds;
    private int promoType;

    public PromotionsListRequest() {
    }

    public void setStationIds(List<Integer> stationIds) {
        this.stationIds = stationIds;
    }

    public void setPromoType(int promoType) {
        this.promoType = promoType;
    }
}
