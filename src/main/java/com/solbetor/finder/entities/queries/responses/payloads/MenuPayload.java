package com.solbetor.finder.entities.queries.responses.payloads;

import java.io.Serializable;

/**
 * A station's food menu: Name, HasSections.
 */
public class MenuPayload extends BasePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean hasSections;

    public String getName() {
        return name;
    }

    public boolean isHasSections() {
        return hasSections;
    }
}
