package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.Message;

/**
 * One message, with the message count that follows its being read.
 */
public class MessageDetailsPayload extends MessagesCountPayload {

    private Message message;

    public Message getMessage() {
        return message;
    }
}
