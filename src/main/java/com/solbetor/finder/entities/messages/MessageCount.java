package com.solbetor.finder.entities.messages;

import java.io.Serializable;

/**
 * Badge counts: UnreadMessageCount (messages), NewPromotionCount (deals). TimestampTicks tells
 * a newer count from an older one.
 */
public class MessageCount implements Serializable {

    private static final long serialVersionUID = 1L;

    private long timestampTicks;
    private int unreadMessageCount;
    private int newPromotionCount;

    public long getTimestampTicks() {
        return timestampTicks;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public int getNewPromotionCount() {
        return newPromotionCount;
    }
}
