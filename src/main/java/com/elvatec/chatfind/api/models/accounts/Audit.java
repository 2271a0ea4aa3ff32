/*
 * Holds one audit record built around a stanza element name and namespace, a timestamp, a user id
 * and account type, with an optional location and extra document, IP, payload, link and user-agent
 * fields. Gson maps the fields by their SerializedName keys. Java serialization goes through
 * serialPersistentFields, writeObject and readObject, which carry the location as an explicit flag
 * plus two doubles. writeObject and readObject must keep the same order, since the stream carries
 * no names for those extra values.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.postnotifications.UserAgent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Arrays;

public class Audit implements Serializable {

    @SerializedName("documentid")
    private String documentid;

    @SerializedName("ipaddress")
    private String ipaddress;

    @SerializedName("jsonpayload")
    private String jsonpayload;

    @SerializedName("links")
    private String[] links;

    @SerializedName("location")
    private LatLng location;

    @SerializedName("stanzaelementname")
    private String stanzaelementname;

    @SerializedName("stanzanamespace")
    private String stanzanamespace;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("useraccounttype")
    private String useraccounttype;

    @SerializedName("useragent")
    private UserAgent useragent;

    @SerializedName("userid")
    private String userid;

    // LatLng is not Serializable, so location is left out here and written as two doubles below.
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("documentid", String.class),
            new ObjectStreamField("ipaddress", String.class),
            new ObjectStreamField("jsonpayload", String.class),
            new ObjectStreamField("links", String[].class),
            new ObjectStreamField("stanzaelementname", String.class),
            new ObjectStreamField("stanzanamespace", String.class),
            new ObjectStreamField("timestamp", String.class),
            new ObjectStreamField("useraccounttype", String.class),
            new ObjectStreamField("useragent", UserAgent.class),
            new ObjectStreamField("userid", String.class)
    };

    /**
     * Writes the ten listed fields first, then a boolean saying whether location is set, then
     * latitude and longitude only when it is; a null location costs one boolean and no doubles.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(location != null);
        if (location != null) {
            out.writeDouble(location.latitude);
            out.writeDouble(location.longitude);
        }
    }

    /**
     * Mirrors writeObject step by step: default fields, then the flag, then two doubles in
     * latitude-then-longitude order. Reading them in another order would swap the coordinates or
     * misread the data that follows. When the flag is false, location keeps its default null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            location = new LatLng(latitude, longitude);
        }
    }


    /**
     * Short form for building an audit from stanza and user details: each field it does not take
     * is set to an empty value (empty strings, an empty links array, a UserAgent of four empty
     * strings) instead of null, so later reads of those fields see empty values.
     */
    public Audit(String stanzaelementname, String stanzanamespace, String timestamp, LatLng location, String useraccounttype,
                 String userid)
    {
        this.stanzaelementname = stanzaelementname;
        this.stanzanamespace = stanzanamespace;
        this.timestamp = timestamp;
        this.useraccounttype = useraccounttype;
        this.userid = userid;
        this.documentid = "";
        this.ipaddress = "";
        this.jsonpayload = "";
        this.links = new String[0];
        this.location = location;
        this.useragent = new UserAgent("", "", "","");
    }

    /**
     * Stores every argument as given, with no copying or null checks, so the links array and
     * useragent stay shared with the caller.
     */
    public Audit(String documentid, String ipaddress, String jsonpayload, String[] links, LatLng location, String stanzaelementname,
                 String stanzanamespace, String timestamp, String useraccounttype, UserAgent useragent, String userid) {
        this.documentid = documentid;
        this.ipaddress = ipaddress;
        this.jsonpayload = jsonpayload;
        this.links = links;
        this.location = location;
        this.stanzaelementname = stanzaelementname;
        this.stanzanamespace = stanzanamespace;
        this.timestamp = timestamp;
        this.useraccounttype = useraccounttype;
        this.useragent = useragent;
        this.userid = userid;
    }

    public String getDocumentid() {
        return documentid;
    }

    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getJsonpayload() {
        return jsonpayload;
    }

    public void setJsonpayload(String jsonpayload) {
        this.jsonpayload = jsonpayload;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this audit.
     */
    public String[] getLinks() {
        return links;
    }

    public void setLinks(String[] links) {
        this.links = links;
    }

    /**
     * Null when no location was passed in, or when a deserialized stream carried a false flag.
     */
    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getStanzaelementname() {
        return stanzaelementname;
    }

    public void setStanzaelementname(String stanzaelementname) {
        this.stanzaelementname = stanzaelementname;
    }

    public String getStanzanamespace() {
        return stanzanamespace;
    }

    public void setStanzanamespace(String stanzanamespace) {
        this.stanzanamespace = stanzanamespace;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUseraccounttype() {
        return useraccounttype;
    }

    public void setUseraccounttype(String useraccounttype) {
        this.useraccounttype = useraccounttype;
    }

    public UserAgent getUseragent() {
        return useragent;
    }

    public void setUseragent(UserAgent useragent) {
        this.useragent = useragent;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Prints links through Arrays.toString so the entries appear rather than an array
        // identity; location and useragent use their own toString.
        return "Audit{" +
                "documentid='" + documentid + '\'' +
                ", ipaddress='" + ipaddress + '\'' +
                ", jsonpayload='" + jsonpayload + '\'' +
                ", links=" + Arrays.toString(links) +
                ", location=" + location +
                ", stanzaelementname='" + stanzaelementname + '\'' +
                ", stanzanamespace='" + stanzanamespace + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", useraccounttype='" + useraccounttype + '\'' +
                ", useragent=" + useragent +
                ", userid='" + userid + '\'' +
                '}';
    }
}
