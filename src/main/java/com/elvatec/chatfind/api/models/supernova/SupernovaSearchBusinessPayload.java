/*
 * Carries a business search request under the JSON keys businessid, location and
 * sortbylocationsortorder; its setters store values without checks.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Unlike the other models here, it does not override toString, so printing it shows Object's
 * default class-name-and-hash text rather than JSON.
 */
public class SupernovaSearchBusinessPayload implements Serializable {
    @SerializedName("businessid")
    private String businessid;

    /**
     * The location is a SupernovaPost.Location, not SupernovaSearchPayload.SearchLocation, so the
     * two payload types cannot share one location object.
     */
    @SerializedName("location")
    private SupernovaPost.Location location;

    @SerializedName("sortbylocationsortorder")
    private String sortbylocationsortorder;

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public SupernovaPost.Location getLocation() {
        return location;
    }

    public void setLocation(SupernovaPost.Location location) {
        this.location = location;
    }

    public String getSortbylocationsortorder() {
        return sortbylocationsortorder;
    }

    public void setSortbylocationsortorder(String sortbylocationsortorder) {
        this.sortbylocationsortorder = sortbylocationsortorder;
    }
}
