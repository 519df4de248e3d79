/*
 * Coupons, deals and a message count for a promotions answer, Serializable so it can be passed
 * along with its ArrayList fields.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.MessageCount;
import com.solbetor.finder.entities.promotions.Coupon;
import com.solbetor.finder.entities.promotions.Deal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons and deals for a station or all stations. Missing lists read as empty.
 */
public class PromotionsListPayload extends BasePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Coupon> coupons;
    private ArrayList<Deal> deals;
    private MessageCount messageCount;

    /**
     * A null list is replaced by a new empty one that is kept, so after this call the field is no
     * longer null.
     */
    public List<Coupon> getCoupons() {
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
        }
        return coupons;
    }

    public List<Deal> getDeals() {
        if (deals == null) {
            deals = new ArrayList<Deal>();
        }
        return deals;
    }

    /**
     * Reads the field directly: false for a null or an empty list, and it creates no list, unlike
     * getCoupons.
     */
    public boolean hasCoupons() {
        return coupons != null && coupons.size() > 0;
    }

    public boolean hasDeals() {
        return deals != null && deals.size() > 0;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }
}
