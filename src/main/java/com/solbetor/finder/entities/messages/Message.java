/*
 * Read-only message holding a campaign GUID, a title and a body, with getters and no setters or
 * constructor.
 */
package com.solbetor.finder.entities.messages;

/**
 * A message: CampaignGuid, Title and Body.
 */
public class Message {

    private String campaignGuid;
    private String title;
    private String body;

    public String getCampaignGuid() {
        return campaignGuid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
