/*
 * fillParameters builds an InitRequest from the context and then calls the fillRequest hook to add
 * the cached configuration versions. The request is posted to SLIDES_HOME, and the answer is read
 * as BaseResponse<SlidesPayload>.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.controllers.startup.ConfigurationsController;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.requests.InitRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.SlidesPayload;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads the home slides (a SlidesPayload), and is the base of the queries that bring them with
 * more: the request tells the server which configuration and slide style versions the device
 * already holds.
 */
public class SlidesHomeQuery extends BaseQuery<BasePayload, BaseRequest> {

    public static final int CALLBACK_CODE = 44440020;

    public SlidesHomeQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    /**
     * Hook that runs after the InitRequest is created. An override that does not call super sends
     * no cache versions.
     */
    protected void fillRequest(InitRequest request) {
        // A new ConfigurationsController is created on every call, so the versions reflect the
        // cache at send time.
        request.setAppConfigCacheVersions(new ConfigurationsController().getAppConfigCacheVersions());
    }

    @Override
    protected BaseRequest fillParameters() {
        InitRequest request = new InitRequest(context);
        fillRequest(request);
        return request;
    }

    @Override
    protected String getQueryName() {
        // getSimpleName lets a subclass report its own class name without overriding this method.
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken keeps the generic argument at runtime so Gson can use it. A
        // subclass whose payload carries more fields must override this method, or only the
        // SlidesPayload fields are read.
        return new TypeToken<BaseResponse<SlidesPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.SLIDES_HOME;
    }
}
