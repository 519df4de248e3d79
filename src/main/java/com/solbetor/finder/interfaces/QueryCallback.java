/*
 * Defines how a query reports back: success, error or a refused request signature, each with the
 * callback code that tells apart queries sharing one receiver.
 */
package com.solbetor.finder.interfaces;

import android.os.Handler;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.queries.BaseQuery;

/**
 * Receives query results on the handler it returns.
 */
public interface QueryCallback {

    void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response);

    void queryError(int callbackCode, BaseResponse<? extends BasePayload> response);

    /**
     * Also receives the query itself, so it can be run again after a reinit.
     */
    void queryInvalidRequestSigningHash(int callbackCode, BaseResponse<? extends BasePayload> response, BaseQuery<? extends BasePayload, ? extends BaseRequest> query);

    Handler getHandler();
}
