/*
 * Gson maps a business account JSON object onto this read-only model. Each field's @SerializedName
 * gives its key, and only getters are exposed, so values come solely from deserialization. Being
 * Serializable, a parsed business and its nested people can be passed whole inside an Intent or
 * Bundle.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a business account on the accounts API, with the lowercase keys of UserAccount.
 * Coordinates are text, as in UserAccount.
 */
public class Business implements Serializable {
    /**
     * Each annotation repeats the field name, so renaming a Java field keeps its JSON key
     * unchanged.
     */
    @SerializedName("documentid")
    private String documentid;
    @SerializedName("businessname")
    private String businessname;
    @SerializedName("businesslogo")
    private String businesslogo;
    @SerializedName("businesstags")
    private String[] businesstags;
    @SerializedName("businessphone")
    private String businessphone;
    @SerializedName("street1")
    private String street1;
    @SerializedName("category")
    private String category;
    @SerializedName("country")
    private String country;
    @SerializedName("email")
    private String email;
    /**
     * These are strings, so callers must parse them before any distance or map use; a missing key
     * leaves null.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    /**
     * A primitive int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("allowedpins")
    private int allowedpins;
    /**
     * May be null when the key is absent, so code that takes the first person's email must check
     * for null and for length first.
     */
    @SerializedName("associatedpeople")
    private AssociatedPeople[] associatedpeople;

    public String getDocumentid() {
        return documentid;
    }

    public String getBusinessname() {
        return businessname;
    }

    public String getBusinesslogo() {
        return businesslogo;
    }

    public String[] getBusinesstags() {
        return businesstags;
    }

    public String getBusinessphone() {
        return businessphone;
    }

    public String getStreet1() {
        return street1;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getAllowedpins() {
        return allowedpins;
    }

    public AssociatedPeople[] getAssociatedpeople() {
        return associatedpeople;
    }

    /**
     * A person who manages the business; the first one's email is the business's contact address.
     */
    public static class AssociatedPeople implements Serializable {
        @SerializedName("email")
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
