package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.Message;

import java.util.List;

/**
 * The device's messages, newest last as the server lists them, with the message count.
 */
public class MessagesListPayload extends MessagesCountPayload {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
