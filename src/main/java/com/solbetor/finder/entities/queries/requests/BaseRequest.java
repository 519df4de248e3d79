/*
 * Base for every request body. It holds the device, network, language, location, time, version and
 * rooted fields shared by all requests, each set separately before sending. Subclasses add their
 * own fields and stay Serializable, so each one declares its own serialVersionUID. Some fields
 * have only a setter, so this class never reads them back.
 */
package com.solbetor.finder.entities.queries.requests;

import com.solbetor.finder.entities.configuration.OpenStoreVersion;

import java.io.Serializable;

/**
 * Fields every request carries. BaseQuery fills them before sending; gson writes them as
 * DeviceId, GasNetworkId, DeviceTypeId, LanguageCode, DeviceLatitude, DeviceLongitude, DeviceTime,
 * OpenStoreVersion and Rooted.
 */
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    /**
     * A primitive int, so an unset network id stays 0.
     */
    private int gasNetworkId;
    private String deviceTypeId;
    private String languageCode;
    /**
     * Primitive doubles, so an unset location stays 0.0 rather than null.
     */
    private double deviceLatitude;
    private double deviceLongitude;
    private String deviceTime;
    private OpenStoreVersion openStoreVersion;
    /**
     * A primitive boolean, so an unset flag is false.
     */
    private boolean rooted;

    public BaseRequest() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getGasNetworkId() {
        return gasNetworkId;
    }

    public void setGasNetworkId(int gasNetworkId) {
        this.gasNetworkId = gasNetworkId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setDeviceLatitude(double deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public void setDeviceLongitude(double deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public OpenStoreVersion getOpenStoreVersion() {
        return openStoreVersion;
    }

    public void setOpenStoreVersion(OpenStoreVersion openStoreVersion) {
        this.openStoreVersion = openStoreVersion;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }
}
