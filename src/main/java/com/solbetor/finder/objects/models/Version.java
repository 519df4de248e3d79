/*
 * Carries three version values that are set together in the constructor and then only read, since
 * nothing in the class changes them afterwards.
 */
package com.solbetor.finder.objects.models;

/**
 * The app's version: version name, release number and configuration number.
 */
public class Version {

    private String appVersion;
    private int releaseNumber;
    private int configurationNumber;

    /**
     * Stores the arguments as given, with no checks: a null name or a negative number is kept.
     */
    public Version(String appVersion, int releaseNumber, int configurationNumber) {
        this.appVersion = appVersion;
        this.releaseNumber = releaseNumber;
        this.configurationNumber = configurationNumber;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getReleaseNumber() {
        return releaseNumber;
    }

    public int getConfigurationNumber() {
        return configurationNumber;
    }
}
