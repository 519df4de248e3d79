/*
 * Copies the campaign guid given to the constructor into a new MessageDetailsRequest on each
 * fillParameters call and reads the reply as BaseResponse<MessageDetailsPayload>.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.MessageDetailsPayload;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads one message by its campaign guid; the server answers with Payload.Message.
 */
public class MessageDetailsQuery extends BaseQuery<MessageDetailsPayload, MessageDetailsQuery.MessageDetailsRequest> {

    public static final int CALLBACK_CODE = 51110;

    /**
     * Stored without checks; a null guid is sent as is.
     */
    private String campaignGuid;

    public MessageDetailsQuery(Context context, QueryCallback callback, String campaignGuid) {
        super(context, callback);
        this.campaignGuid = campaignGuid;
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
        // The TypeToken subclass keeps the payload type argument that erasure would drop.
        return new TypeToken<BaseResponse<MessageDetailsPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.MESSAGE_DETAILS;
    }

    @Override
    protected MessageDetailsRequest fillParameters() {
        // Built fresh on each call, so the request reflects the guid field at that moment.
        MessageDetailsRequest request = new MessageDetailsRequest();
        request.campaignGuid = campaignGuid;

        return request;
    }

    // Sent as CampaignGuid beside the base fields.
    public static class MessageDetailsRequest extends BaseRequest {
        private static final long serialVersionUID = 1L;

        /**
         * Assigned only by the enclosing query, which may reach this private field because the
         * class is nested.
         */
        private String campaignGuid;
    }
}
