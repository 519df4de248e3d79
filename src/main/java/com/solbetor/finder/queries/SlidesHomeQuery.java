package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.controllers.startup.ConfigurationsController;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.requests.InitRequest;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.interfaces.QueryCallback;

/**
 * Base of the queries that bring the home slides: the request tells the server which
 * configuration and slide style versions the device already holds.
 */
public abstract class SlidesHomeQuery extends BaseQuery<BasePayload, BaseRequest> {

    public SlidesHomeQuery(Context context, QueryCallback callback) {
        super(context, callback);
    }

    protected void fillRequest(InitRequest request) {
        request.setAppConfigCacheVersions(new ConfigurationsController().getAppConfigCacheVersions());
    }
}
