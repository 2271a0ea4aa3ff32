package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A point of a post or an account, with the coordinates as text. Not the Maps LatLng.
 */
public class LatLng implements Serializable {
    /**
     * The coordinates are text. Parse them before any arithmetic or before building a Maps LatLng.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    /**
     * Used by Gson; it leaves both coordinates null.
     */
    public LatLng() {
    }

    public LatLng(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
