/*
 * Payload for one slide screen answer, pairing its Slides, which hold slides, styles and template
 * ids, with a MessageCount.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.messages.MessageCount;
import com.solbetor.finder.entities.slides.Slides;

/**
 * A slide screen's slides plus the current message counts.
 */
public class SlidesPayload extends BasePayload {

    private Slides slides;
    private MessageCount messageCount;

    public Slides getSlides() {
        return slides;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }
}
