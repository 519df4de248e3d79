/*
 * Passes a caller-built ProcessScannedBarcodeRequest to the QR scanner process address; the reply
 * is read with only a BasePayload, so no scan-specific payload type is involved.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.ProcessScannedBarcodeRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.interfaces.QueryCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ProcessScannedBarcodeQuery extends BaseQuery<BasePayload, ProcessScannedBarcodeRequest> {

    /**
     * Public so callers can tell this query's results apart by comparing it with getCallbackCode.
     */
    public static final int CALLBACK_CODE = 4512318;

    /**
     * Kept by reference and returned by fillParameters, so the caller's later edits to it are sent
     * too.
     */
    private ProcessScannedBarcodeRequest request;

    public ProcessScannedBarcodeQuery(Context context, QueryCallback callback, ProcessScannedBarcodeRequest request) {
        super(context, callback);
        this.request = request;
    }

    @Override
    protected String getQueryName() {
        // Yields "ProcessScannedBarcodeQuery"; the name follows the class name.
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<BaseResponse<BasePayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.QR_SCANNER_PROCESS;
    }

    @Override
    protected ProcessScannedBarcodeRequest fillParameters() {
        return request;
    }
}
