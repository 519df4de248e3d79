package com.solbetor.finder.entities.messages;

/**
 * A message: CampaignGuid, Title and Body.
 */
public class Message {

    private String campaignGuid;
    private String title;
    private String body;

    public String getBody() {
        return body;
    }
}
