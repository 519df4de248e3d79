/*
 * Carries the init answer: request token, device id, applied language, the startup action and its
 * message, and configuration for brands, filters, beacons, slides, web views, social media and app
 * styles. Only the request token has a setter, and every getter hands back its field itself, so
 * callers share the stored lists and objects rather than getting copies.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.filters.FilterGroups;
import com.solbetor.finder.entities.messages.MessageCount;
import com.solbetor.finder.entities.slides.Slides;
import com.solbetor.finder.entities.styledviewdata.MobileAppConfigurations;
import com.solbetor.finder.entities.unsorted.Beacons;
import com.solbetor.finder.entities.unsorted.Brand;
import com.solbetor.finder.entities.unsorted.SocialMedia;
import com.solbetor.finder.entities.unsorted.WebViewDescription;

import java.util.List;

/**
 * Init payload. Action is numeric text: 0 continue, 1 quit (forced update).
 */
public class InitPayload extends BasePayload {

    /**
     * The one writable field: setRequestToken lets callers replace the token without rebuilding
     * the payload.
     */
    private String requestToken;
    private String deviceId;
    private String appliedLanguageCode;
    /**
     * Kept as text rather than a number, so checks against the 0 and 1 codes have to compare
     * strings or parse it, handling a null or non-numeric value first.
     */
    private String action;
    private String actionMessage;
    private boolean actionAppStoreLinkEnabled;
    private String imageCacheKeyPrefix;
    private int defaultBrandId;
    private MessageCount messageCount;
    private Beacons beacons;
    private FilterGroups filterGroups;
    private List<Brand> brands;
    private List<SocialMedia> socialMedia;
    private List<WebViewDescription> webViews;
    private Slides slides;
    private MobileAppConfigurations mobileAppConfigurations;
    /**
     * The registration page URL and two text fragments are returned unchanged; this class does no
     * matching of them against loaded URLs, leaving that to callers.
     */
    private String loyaltyRegistrationWebViewUrl;
    private String loyaltyRegistrationSuccessUrlSubstring;
    private String loyaltyRegistrationCancelUrlSubstring;

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppliedLanguageCode() {
        return appliedLanguageCode;
    }

    public String getAction() {
        return action;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public boolean isActionAppStoreLinkEnabled() {
        return actionAppStoreLinkEnabled;
    }

    public String getImageCacheKeyPrefix() {
        return imageCacheKeyPrefix;
    }

    public int getDefaultBrandId() {
        return defaultBrandId;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }

    public Beacons getBeacons() {
        return beacons;
    }

    public FilterGroups getFilterGroups() {
        return filterGroups;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public List<SocialMedia> getSocialMedia() {
        return socialMedia;
    }

    public List<WebViewDescription> getWebViews() {
        return webViews;
    }

    public Slides getSlides() {
        return slides;
    }

    public MobileAppConfigurations getMobileAppConfigurations() {
        return mobileAppConfigurations;
    }

    public String getLoyaltyRegistrationWebViewUrl() {
        return loyaltyRegistrationWebViewUrl;
    }

    public String getLoyaltyRegistrationSuccessUrlSubstring() {
        return loyaltyRegistrationSuccessUrlSubstring;
    }

    public String getLoyaltyRegistrationCancelUrlSubstring() {
        return loyaltyRegistrationCancelUrlSubstring;
    }
}
