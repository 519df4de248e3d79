/*
 * Sets up the rewards logout call. It posts to REWARDS_LOGOUT and returns false from isSigningIn.
 * A successful answer still replaces the stored rewardsResponse, but RewardsQuery.finish then sets
 * rewardsValidated to false and writes no discount or points.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;

public class RewardsLogoutQuery extends RewardsQuery {

    public static final int CALLBACK_CODE = 6610003;

    public RewardsLogoutQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.REWARDS_LOGOUT;
    }

    @Override
    protected boolean isSigningIn() {
        return false;
    }
}
