/*
 * Builds its request when fillParameters runs, from stored games credentials and the app settings'
 * login type, so it uses whatever is stored at that moment; the answer is read as
 * GamesAuthenticateResponse rather than a generic BaseResponse.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.wrappers.GamesAuthenticateResponse;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Signs in to the games with the user name and password GamesController stored for the
 * configured login type; the answer carries the GameUserId.
 */
public class GamesAuthenticateQuery extends BaseQuery<BasePayload, GamesAuthenticateQuery.GamesAuthenticateRequest> {

    public static final int CALLBACK_CODE = 7300231;

    public GamesAuthenticateQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getQueryName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        // The response type names the wrapper class directly, so no generic type argument is
        // involved.
        return new TypeToken<GamesAuthenticateResponse>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.GAMES_AUTHENTICATE;
    }

    @Override
    protected GamesAuthenticateRequest fillParameters() {
        GamesAuthenticateRequest request = new GamesAuthenticateRequest();
        // Both credential reads pass an empty string as the fallback value.
        request.username = GamesController.getUsername(context, "");
        request.password = GamesController.getPassword(context, "");
        // Read from the application singleton's settings on every build, not cached in the query.
        request.loginType = GBApplication.getInstance().getAppSettings().getGamesLoginType();
        // The stored id is text and is parsed here, so both the stored value and the
        // GamesController.NO_ID fallback must be decimal integer strings, or parseInt throws
        // NumberFormatException.
        request.gameUserId = Integer.parseInt(GamesController.getId(context, GamesController.NO_ID));

        return request;
    }

    // Sent as Username, Password, LoginType and GameUserId (-1 before the first sign-in).
    public static class GamesAuthenticateRequest extends BaseRequest {
        private static final long serialVersionUID = 1L;

        private String username;
        private String password;
        private int loginType;
        private int gameUserId;
    }
}
