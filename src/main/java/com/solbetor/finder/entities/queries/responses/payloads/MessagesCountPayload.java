/*
 * Payload holding a MessageCount, extended by the message list and message details payloads.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.MessageCount;

public class MessagesCountPayload extends BasePayload {

    private MessageCount messageCount;

    public MessageCount getMessageCount() {
        return messageCount;
    }
}
