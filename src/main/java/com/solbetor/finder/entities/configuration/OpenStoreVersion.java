package com.solbetor.finder.entities.configuration;

import com.solbetor.finder.objects.models.Version;

import java.io.Serializable;

/**
 * App version sent with every request (as an object in the body and as text in the app header).
 */
public class OpenStoreVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appVersion;
    private int releaseNumber;
    private int configurationNumber;

    public OpenStoreVersion(Version version) {
        appVersion = version.getAppVersion();
        releaseNumber = version.getReleaseNumber();
        configurationNumber = version.getConfigurationNumber();
    }

    /**
     * "appVersion.releaseNumber.configurationNumber", e.g. "4.2.7.3" for app version "4.2".
     */
    @Override
    public String toString() {
        return appVersion + "." + releaseNumber + "." + configurationNumber;
    }
}
