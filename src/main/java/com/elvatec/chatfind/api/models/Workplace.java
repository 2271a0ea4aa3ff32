package com.elvatec.chatfind.api.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a workplace on the PHP API. The field names are the JSON keys. Coordinates and
 * counts arrive as strings; each pin is a {lat, lng} pair of strings and employees holds the
 * profile image urls of the staff.
 */
public class Workplace implements Serializable {

    String _id;
    String name;
    String number;
    String category;
    String profile_img;
    String address;
    String country;
    /**
     * Coordinates are strings and must be parsed before any distance math. Gson leaves them null
     * when a key is missing.
     */
    String latitude;
    String longitude;
    String[] tags;
    ArrayList<String[]> pins;
    ArrayList<String> employees;
    /**
     * The count is text, so parse it before any arithmetic; it is null when the key is absent.
     */
    String endorsedCount;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCategory() {
        return category;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String[] getTags() {
        return tags;
    }

    public ArrayList<String[]> getPins() {
        return pins;
    }

    public ArrayList<String> getEmployees() {
        return employees;
    }

    public String getEndorsedCount() {
        return endorsedCount;
    }
}
