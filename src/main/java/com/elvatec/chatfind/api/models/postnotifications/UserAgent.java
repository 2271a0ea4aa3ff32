/*
 * Describes the device behind a token: its model, name, UUID and operating system type. It
 * implements Serializable, and NotificationToken's equals and hashCode call into the ones here.
 * toString renders the object as JSON using the keys below.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAgent implements Serializable {
    @SerializedName("devicemodel")
    String deviceModel;
    @SerializedName("devicename")
    String deviceName;
    @SerializedName("deviceuuid")
    String deviceUUID;
    @SerializedName("operatingsystemtype")
    String operatingSystemType;

    public UserAgent(String deviceModel, String deviceName, String deviceUUID, String operatingSystemType){
        this.deviceModel = deviceModel;
        this.deviceName = deviceName;
        this.deviceUUID = deviceUUID;
        this.operatingSystemType = operatingSystemType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getOperatingSystemType() {
        return operatingSystemType;
    }

    @Override
    public String toString(){
        return new Gson().toJson(this);
    }

    /**
     * Compares all four fields by value, so two agents built from the same strings are equal.
     * Every field of this object must be non-null, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAgent)) return false;
        UserAgent userAgent = (UserAgent) o;
        if (!getDeviceModel().equals(userAgent.getDeviceModel())) return false;
        if (!getDeviceName().equals(userAgent.getDeviceName())) return false;
        if (!getDeviceUUID().equals(userAgent.getDeviceUUID())) return false;
        return getOperatingSystemType().equals(userAgent.getOperatingSystemType());
    }

    /**
     * Uses the same 31-multiplier scheme over the four fields in equals order, so equal agents
     * always get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = getDeviceModel().hashCode();
        result = 31 * result + getDeviceName().hashCode();
        result = 31 * result + getDeviceUUID().hashCode();
        result = 31 * result + getOperatingSystemType().hashCode();
        return result;
    }
}
