package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.Message;

public class MessageDetailsPayload extends BasePayload {

    private Message message;

    public Message getMessage() {
        return message;
    }
}
