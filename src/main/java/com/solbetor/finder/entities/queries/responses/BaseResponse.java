/*
 * Generic envelope that every typed response extends: a subclass fixes PAYLOAD, so getPayload
 * returns the concrete payload type without casts. Besides the status, error and message fields it
 * carries the raw response text and the request it is paired with, both transient so they stay out
 * of its serialized form.
 */
package com.solbetor.finder.entities.queries.responses;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;

/**
 * Response envelope: {"ResponseCode":int,"ErrorCode":int,"Message":String,"MessageTitle":String,
 * "Payload":{...}}. ResponseCode 1 is success; ErrorCode 5 asks for a re-init.
 */
public class BaseResponse<PAYLOAD extends BasePayload> {

    private int responseCode;
    private int errorCode;
    private String message;
    private String messageTitle;
    private PAYLOAD payload;

    /**
     * Nothing in this class fills it; it holds only what setRawResponse last stored.
     */
    private transient String rawResponse;
    private transient BaseRequest request;

    public BaseResponse() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public PAYLOAD getPayload() {
        return payload;
    }

    public void setPayload(PAYLOAD payload) {
        this.payload = payload;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }
}
