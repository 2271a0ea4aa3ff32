/*
 * Collects the changes to one business through setters, for Gson to turn into a JSON body under
 * the lowercase keys of the annotations. Only id can be read back, so the object is filled field
 * by field and then handed whole to the serializer.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;

/**
 * Partial update of a business. Fields left null are not sent, so only the set values change. The
 * id names the business in the path and is not part of the body.
 */
public class BusinessUpdatePayload {
    /**
     * transient makes Gson skip this field both when writing and when reading, so getId is the
     * only way the id leaves this object.
     */
    private transient String id;
    @SerializedName("businessname")
    private String businessname;
    @SerializedName("category")
    private String category;
    @SerializedName("businessphone")
    private String businessphone;
    @SerializedName("country")
    private String country;
    @SerializedName("city")
    private String city;
    @SerializedName("street1")
    private String street1;
    @SerializedName("suburb")
    private String suburb;
    /**
     * Boxed Double rather than double, so an unset coordinate stays null and is left out; a
     * primitive would default to 0.0 and always be written.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    /**
     * Each inner array holds the numbers of one pin; this class sets no length for it.
     */
    @SerializedName("pins")
    private Double[][] pins;
    @SerializedName("businesstags")
    private String[] businesstags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBusinessphone(String businessphone) {
        this.businessphone = businessphone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    /**
     * Takes a primitive that is boxed on assignment, so after one call this setter can no longer
     * put the latitude back to null.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPins(Double[][] pins) {
        this.pins = pins;
    }

    public void setBusinesstags(String[] businesstags) {
        this.businesstags = businesstags;
    }
}
