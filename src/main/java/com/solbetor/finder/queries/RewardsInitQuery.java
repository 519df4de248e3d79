/*
 * Sets up the rewards init call. It posts to REWARDS_INIT and returns true from isSigningIn. When
 * a successful answer carries account details, RewardsQuery.finish therefore marks rewards as
 * validated and stores the discount and points.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;

public class RewardsInitQuery extends RewardsQuery {

    public static final int CALLBACK_CODE = 6610001;

    public RewardsInitQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.REWARDS_INIT;
    }

    @Override
    protected boolean isSigningIn() {
        return true;
    }
}
