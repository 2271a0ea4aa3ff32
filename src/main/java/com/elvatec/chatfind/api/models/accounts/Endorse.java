/*
 * Describes one endorsement between two accounts: the endorsing user's id, name, avatar, type and
 * tags, and the same details plus locations for the endorsed account. Gson fills or writes the
 * fields by their SerializedName keys, and the constructor sets everything except the timestamp
 * and the two location fields. For Java serialization, writeObject and readObject carry the LatLng
 * values as double[][] coordinate arrays after the default fields, using toCoordinates and
 * toPoints to convert each way.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class Endorse implements Serializable {

    @SerializedName("createtimestamp")
    String createTimeStamp;

    @SerializedName("endorsedaccountid")
    String endorsedAccountId;

    @SerializedName("endorsedaccountlocations")
    LatLng [] endorsedAccountLocations;

    @SerializedName("endorsedaccountname")
    String endorsedAccountName;

    @SerializedName("endorsedaccounttags")
    String [] endorsedAccountTags;

    @SerializedName("endorsedaccounttype")
    String endorsedAccountType;

    @SerializedName("endorsedaccountavatar")
    String endorsedAccountAvatar;

    @SerializedName("location")
    LatLng location;

    @SerializedName("useraccountavatar")
    String userAccountAvatar;

    @SerializedName("useraccountname")
    String userAccountName;

    @SerializedName("useraccounttags")
    String [] userAccountTags;

    @SerializedName("useraccounttype")
    String userAccountType;

    @SerializedName("userid")
    String userid;

    public Endorse(String endorsedAccountId, String endorsedAccountName, String[] endorsedAccountTags, String endorsedAccountType, String endorsedAccountAvatar, String userAccountAvatar, String userAccountName, String[] userAccountTags, String userAccountType, String userid) {
        this.endorsedAccountId = endorsedAccountId;
        this.endorsedAccountName = endorsedAccountName;
        this.endorsedAccountTags = endorsedAccountTags;
        this.endorsedAccountType = endorsedAccountType;
        this.endorsedAccountAvatar = endorsedAccountAvatar;
        this.userAccountAvatar = userAccountAvatar;
        this.userAccountName = userAccountName;
        this.userAccountTags = userAccountTags;
        this.userAccountType = userAccountType;
        this.userid = userid;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getEndorsedAccountId() {
        return endorsedAccountId;
    }

    public LatLng[] getEndorsedAccountLocations() {
        return endorsedAccountLocations;
    }

    public String getEndorsedAccountName() {
        return endorsedAccountName;
    }

    public String[] getEndorsedAccountTags() {
        return endorsedAccountTags;
    }

    public String getEndorsedAccountType() {
        return endorsedAccountType;
    }

    public String getEndorsedAccountAvatar() {
        return endorsedAccountAvatar;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getUserAccountAvatar() {
        return userAccountAvatar;
    }

    public String getUserAccountName() {
        return userAccountName;
    }

    public String[] getUserAccountTags() {
        return userAccountTags;
    }

    public String getUserAccountType() {
        return userAccountType;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Nulls both LatLng fields before defaultWriteObject so the default pass writes them as null,
     * and the finally block puts them back even if that write throws. The single location is then
     * sent as a one-element coordinate array, for example (1.5, 2.5) becomes {{1.5, 2.5}}, or as
     * null when unset, followed by the endorsed locations.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        LatLng savedLocation = location;
        LatLng[] savedLocations = endorsedAccountLocations;
        location = null;
        endorsedAccountLocations = null;
        try {
            out.defaultWriteObject();
        } finally {
            location = savedLocation;
            endorsedAccountLocations = savedLocations;
        }
        out.writeObject(toCoordinates(savedLocation == null ? null : new LatLng[] {savedLocation}));
        out.writeObject(toCoordinates(savedLocations));
    }

    /**
     * Reads in the order writeObject wrote: default fields, then the single location, then the
     * endorsed locations. A stream that ends right after the default fields raises an
     * OptionalDataException with eof set, which is swallowed so both locations stay null; any
     * other such exception is rethrown.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            LatLng[] savedLocation = toPoints((double[][]) in.readObject());
            location = savedLocation == null ? null : savedLocation[0];
            endorsedAccountLocations = toPoints((double[][]) in.readObject());
        } catch (OptionalDataException e) {
            if (!e.eof) throw e;
        }
    }

    /**
     * Turns each point into a {latitude, longitude} pair, keeping the array length and leaving a
     * null row wherever the point is null; a null array maps to null.
     */
    private static double[][] toCoordinates(LatLng[] points) {
        if (points == null) return null;
        double[][] coordinates = new double[points.length][];
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) coordinates[i] = new double[] {points[i].latitude, points[i].longitude};
        }
        return coordinates;
    }

    /**
     * Inverse of toCoordinates: row i becomes a LatLng from elements 0 and 1, null rows stay null,
     * and a null array gives null. Each non-null row needs at least two elements.
     */
    private static LatLng[] toPoints(double[][] coordinates) {
        if (coordinates == null) return null;
        LatLng[] points = new LatLng[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            if (coordinates[i] != null) points[i] = new LatLng(coordinates[i][0], coordinates[i][1]);
        }
        return points;
    }
}
