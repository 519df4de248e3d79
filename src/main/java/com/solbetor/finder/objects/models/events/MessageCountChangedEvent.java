package com.solbetor.finder.objects.models.events;

import com.solbetor.finder.entities.messages.MessageCount;

/**
 * Posted when the stored message count changes, so badges can be redrawn.
 */
public class MessageCountChangedEvent {

    private final MessageCount messageCount;

    public MessageCountChangedEvent(MessageCount messageCount) {
        this.messageCount = messageCount;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }
}
