package com.solbetor.finder.entities.promotions;

/**
 * A coupon: a deal redeemed with a code (CouponCode).
 */
public class Coupon extends Deal {

    private static final long serialVersionUID = 1L;

    private String couponCode;

    public String getCouponCode() {
        return couponCode;
    }
}
