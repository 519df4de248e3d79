/*
 * Request body for the app init call, filled field by field through setters before it is sent.
 * Besides the base device fields, it carries the birth date and loyalty card number, the model,
 * display density, app version, release and configuration numbers, the software version, a device
 * token, the favorite station ids and the cached configuration versions. The class only stores
 * values; nothing here reads them back.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.entities.configuration.AppConfigCacheVersions;

import java.util.List;

/**
 * Init request: device and app details, loyalty card, favorites and the cached configuration
 * versions.
 */
public class InitRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the context stays out of the serialized body; no method in this class reads
     * it.
     */
    private transient Context context;

    private String dateOfBirthString;
    private String loyaltyCardNumber;
    private String model;
    /**
     * A primitive double, so an unset density stays 0.0.
     */
    private double displayPixelDensity;
    private String openStoreMobileAppVersion;
    private int openStoreMobileAppReleaseNumber;
    /**
     * Primitive ints, so an unset release or configuration number stays 0.
     */
    private int configurationNumber;
    private boolean includeConfigurations;
    /**
     * The setter stores the caller's list reference and makes no copy, so later changes to that
     * list show up in the request.
     */
    private List<Integer> favoritesList;
    private String deviceToken;
    private String softwareVersion;
    /**
     * Stays null unless set.
     */
    private AppConfigCacheVersions appConfigCacheVersions;

    public InitRequest(Context context) {
        this.context = context;
    }

    public void setDateOfBirthString(String dateOfBirthString) {
        this.dateOfBirthString = dateOfBirthString;
    }

    public void setLoyaltyCardNumber(String loyaltyCardNumber) {
        this.loyaltyCardNumber = loyaltyCardNumber;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDisplayPixelDensity(double displayPixelDensity) {
        this.displayPixelDensity = displayPixelDensity;
    }

    public void setOpenStoreMobileAppVersion(String openStoreMobileAppVersion) {
        this.openStoreMobileAppVersion = openStoreMobileAppVersion;
    }

    public void setOpenStoreMobileAppReleaseNumber(int openStoreMobileAppReleaseNumber) {
        this.openStoreMobileAppReleaseNumber = openStoreMobileAppReleaseNumber;
    }

    public void setConfigurationNumber(int configurationNumber) {
        this.configurationNumber = configurationNumber;
    }

    public void setIncludeConfigurations(boolean includeConfigurations) {
        this.includeConfigurations = includeConfigurations;
    }

    public void setFavoritesList(List<Integer> favoritesList) {
        this.favoritesList = favoritesList;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setAppConfigCacheVersions(AppConfigCacheVersions appConfigCacheVersions) {
        this.appConfigCacheVersions = appConfigCacheVersions;
    }
}
