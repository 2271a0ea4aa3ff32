/*
 * Gathers the changed fields of the user's own account through setters, for Gson to write; nothing
 * can be read back. Coordinates come in as double but are kept as text.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;

/**
 * Partial update of the user's own account, with the keys of UserAccount. Fields left null are
 * not sent, so only the set values change.
 */
public class UserUpdatePayload {
    /**
     * Null leaves the key out of the body, while an empty array is a set value and is written as
     * [].
     */
    @SerializedName("personaltags")
    private String[] personaltags;
    /**
     * A String, not a number, so the JSON carries the coordinate quoted: setLatitude(-33.9) gives
     * "latitude":"-33.9".
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("surname")
    private String surname;
    @SerializedName("email")
    private String email;

    public void setPersonaltags(String[] personaltags) {
        this.personaltags = personaltags;
    }

    public void setLatitude(double latitude) {
        // String.valueOf(double) uses Java's double-to-text form, which turns very small or very
        // large values into E notation, e.g. 0.0001 becomes "1.0E-4".
        this.latitude = String.valueOf(latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
