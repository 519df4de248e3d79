package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.entities.queries.requests.RewardsRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.wrappers.RewardsResponse;
import com.solbetor.finder.entities.rewards.AccountDetails;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Base of the loyalty queries. The request carries the stored card number and PIN; a successful
 * answer is kept in GlobalVars, where the rewards screen reads it.
 */
public abstract class RewardsQuery extends BaseQuery<BasePayload, RewardsRequest> {

    public RewardsQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getQueryName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<RewardsResponse>() {
        }.getType();
    }

    @Override
    protected RewardsRequest fillParameters() {
        return new RewardsRequest(context);
    }

    /**
     * True when a successful answer means the user is signed in (init and login), false for
     * logout.
     */
    protected abstract boolean isSigningIn();

    @Override
    public void finish(BaseResponse<? extends BasePayload> result) {
        GlobalVars globalVars = GBApplication.getInstance().getGlobalVars();
        if (result != null && result.getResponseCode() == 1 && result instanceof RewardsResponse) {
            RewardsResponse response = (RewardsResponse) result;
            // Kept even without an account (signed out), so the screen shows what it carries.
            globalVars.rewardsResponse = response;
            globalVars.rewardsValidated = isSigningIn() && response.getPayload() != null && response.getPayload().getAccountDetails() != null;
            if (globalVars.rewardsValidated) {
                storeRewardsValues(response.getPayload().getAccountDetails());
            }
        } else if (result != null && result.getResponseCode() != 2) {
            // The server refused the stored credentials.
            globalVars.rewardsResponse = null;
            globalVars.rewardsValidated = false;
        }
        super.finish(result);
    }

    /**
     * The discount (-1 when the account has none) and the points balance ("" when none) go to the
     * preferences, where the rewards screen and GlobalVars read them.
     */
    private void storeRewardsValues(AccountDetails details) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setDiscount(details.isHasPerGallonDiscount() ? details.getPerGallonDiscount() : -1);
        prefs.setPoints(details.isHasPointsBalance() ? details.getPointsBalance() : "");
    }
}
