/*
 * Payload holding retrieved strings as MobileAppConfiguration entries; the getter returns the
 * stored list, not a copy.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.styledviewdata.MobileAppConfiguration;

import java.util.List;

public class RetrieveStringsPayload extends BasePayload {

    private List<MobileAppConfiguration> strings;

    public List<MobileAppConfiguration> getStrings() {
        return strings;
    }
}
