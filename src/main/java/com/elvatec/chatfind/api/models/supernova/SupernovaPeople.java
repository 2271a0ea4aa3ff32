/*
 * Holds one person record as exchanged in JSON. Gson fills each field from the key named in its
 * @SerializedName, and the getters and setters only read or replace fields, with no checks and no
 * derived values. Related records nest inside it as arrays of SupernovaBusiness member types and
 * of the nested Associate class, while SupernovaSearchResult and SupernovaTopHits.DataList carry
 * arrays of this class. A key missing from the JSON leaves an object field null and a numeric
 * field at zero, so callers must null-check arrays and cannot tell an absent number from a real
 * zero. toString turns the whole record back into JSON.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Declaring Serializable is not enough on its own: Java serialization of an instance fails unless
 * every referenced SupernovaBusiness member type, and the nested Associate, can be serialized too.
 */
public class SupernovaPeople implements Serializable {
    /**
     * Arrays are stored and returned by reference. setAccountsettings keeps the caller's own
     * array, and the getter hands back that same array, so changing its elements changes this
     * record. The same holds for every array field below.
     */
    @SerializedName("accountsettings")
    private SupernovaBusiness.AccountSettings[] accountsettings;

    /**
     * accountstatus, emailverificationstatus, phoneverificationstatus and registrationtype are
     * plain Strings; no fixed set of values is checked here, so any text from the JSON is accepted
     * as is.
     */
    @SerializedName("accountstatus")
    private String accountstatus;

    @SerializedName("allowedpins")
    private int allowedpins;

    /**
     * Its elements are SupernovaBusiness.Associate, a different type from the nested Associate
     * used by associates just below, so the two arrays are not interchangeable.
     */
    @SerializedName("associatebusinesses")
    private SupernovaBusiness.Associate[] associatebusinesses;

    /**
     * Uses the nested Associate class declared at the end of this file. Its keys differ from the
     * top-level ones, for example facebook_id instead of facebookid.
     */
    @SerializedName("associates")
    private Associate[] associates;

    /**
     * Nothing here recomputes avgrating from reviewcount or from any other field; both keep
     * exactly what was received or set. A NaN or infinite value makes toString throw, because a
     * default Gson refuses to write such numbers.
     */
    @SerializedName("avgrating")
    private double avgrating;

    /**
     * blocked and blockedby are two independent string arrays; adding an entry to one does not
     * change the other.
     */
    @SerializedName("blocked")
    private String[] blocked;

    @SerializedName("blockedby")
    private String[] blockedby;

    @SerializedName("city_name")
    private String city_name;

    @SerializedName("country_name")
    private String country_name;

    /**
     * Both timestamps are plain long values copied from the JSON. No unit or clock is applied
     * here, and an absent key leaves 0.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;

    @SerializedName("documentid")
    private String documentid;

    /**
     * Independent of sha256e164phone: setE164phone does not touch that field, so a caller that
     * changes one must set the other itself.
     */
    @SerializedName("e164phone")
    private String e164phone;

    @SerializedName("email")
    private String email;

    @SerializedName("emailverificationstatus")
    private String emailverificationstatus;

    /**
     * endorsedpeople and endorsedworkplaces are string arrays, whereas endorsers and endorsing
     * hold SupernovaBusiness.Endorser objects; this class does not keep the two forms in step.
     */
    @SerializedName("endorsedpeople")
    private String[] endorsedpeople;

    @SerializedName("endorsedworkplaces")
    private String[] endorsedworkplaces;

    @SerializedName("endorsers")
    private SupernovaBusiness.Endorser[] endorsers;

    @SerializedName("endorsing")
    private SupernovaBusiness.Endorser[] endorsing;

    /**
     * Independent of sha256facebookid in the same way that e164phone is independent of its
     * counterpart. The JSON key here is facebookid, while the nested Associate reads facebook_id.
     */
    @SerializedName("facebookid")
    private String facebookid;

    /**
     * first_name, middle_name, last_name and name are four separate fields. None is built from the
     * others, so setting first_name leaves name unchanged.
     */
    @SerializedName("first_name")
    private String first_name;

    /**
     * followers and following share the element type SupernovaBusiness.Follower, so only the field
     * tells their direction apart, and the compiler cannot catch a call to the wrong setter.
     */
    @SerializedName("followers")
    private SupernovaBusiness.Follower[] followers;

    @SerializedName("following")
    private SupernovaBusiness.Follower[] following;

    @SerializedName("interests")
    private String[] interests;

    @SerializedName("last_name")
    private String last_name;

    /**
     * Latitude and longitude default to 0.0 when the keys are absent, so a point at 0,0 looks the
     * same as a missing location. As with avgrating, a NaN value makes toString throw.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("middle_name")
    private String middle_name;

    @SerializedName("name")
    private String name;

    @SerializedName("paymentaccounts")
    private SupernovaBusiness.PaymentAccount[] paymentaccounts;

    @SerializedName("phoneverificationstatus")
    private String phoneverificationstatus;

    /**
     * A jagged array of boxed Double. Inner arrays may differ in length and may hold null
     * elements, and unboxing such a null throws NullPointerException, so callers must check both
     * before reading. No check ties its length to allowedpins.
     */
    @SerializedName("pins")
    private Double[][] pins;

    @SerializedName("profile_img")
    private String profile_img;

    @SerializedName("registrationtype")
    private String registrationtype;

    @SerializedName("reviewcount")
    private int reviewcount;

    /**
     * Stored as given. SupernovaSearchPayload and SupernovaSearchResult also have a scrollid key,
     * but nothing in these classes copies a value from one to another.
     */
    @SerializedName("scrollid")
    private String scrollid;

    @SerializedName("sha256e164phone")
    private String sha256e164phone;

    @SerializedName("sha256facebookid")
    private String sha256facebookid;

    @SerializedName("state")
    private String state;

    /**
     * street1, street2, suburb, city_name, state and country_name are kept separately; no method
     * here joins them into one address.
     */
    @SerializedName("street1")
    private String street1;

    @SerializedName("street2")
    private String street2;

    @SerializedName("suburb")
    private String suburb;

    @SerializedName("tags")
    private String[] tags;

    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    public SupernovaBusiness.AccountSettings[] getAccountsettings() {
        return accountsettings;
    }

    public void setAccountsettings(SupernovaBusiness.AccountSettings[] accountsettings) {
        this.accountsettings = accountsettings;
    }

    public String getAccountstatus() {
        return accountstatus;
    }

    public void setAccountstatus(String accountstatus) {
        this.accountstatus = accountstatus;
    }

    public int getAllowedpins() {
        return allowedpins;
    }

    public void setAllowedpins(int allowedpins) {
        this.allowedpins = allowedpins;
    }

    public SupernovaBusiness.Associate[] getAssociatebusinesses() {
        return associatebusinesses;
    }

    public void setAssociatebusinesses(SupernovaBusiness.Associate[] associatebusinesses) {
        this.associatebusinesses = associatebusinesses;
    }

    public Associate[] getAssociates() {
        return associates;
    }

    public void setAssociates(Associate[] associates) {
        this.associates = associates;
    }

    public double getAvgrating() {
        return avgrating;
    }

    public void setAvgrating(double avgrating) {
        this.avgrating = avgrating;
    }

    public String[] getBlocked() {
        return blocked;
    }

    public void setBlocked(String[] blocked) {
        this.blocked = blocked;
    }

    public String[] getBlockedby() {
        return blockedby;
    }

    public void setBlockedby(String[] blockedby) {
        this.blockedby = blockedby;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDocumentid() {
        return documentid;
    }

    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public String getE164phone() {
        return e164phone;
    }

    public void setE164phone(String e164phone) {
        this.e164phone = e164phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailverificationstatus() {
        return emailverificationstatus;
    }

    public void setEmailverificationstatus(String emailverificationstatus) {
        this.emailverificationstatus = emailverificationstatus;
    }

    public String[] getEndorsedpeople() {
        return endorsedpeople;
    }

    public void setEndorsedpeople(String[] endorsedpeople) {
        this.endorsedpeople = endorsedpeople;
    }

    public String[] getEndorsedworkplaces() {
        return endorsedworkplaces;
    }

    public void setEndorsedworkplaces(String[] endorsedworkplaces) {
        this.endorsedworkplaces = endorsedworkplaces;
    }

    public SupernovaBusiness.Endorser[] getEndorsers() {
        return endorsers;
    }

    public void setEndorsers(SupernovaBusiness.Endorser[] endorsers) {
        this.endorsers = endorsers;
    }

    public SupernovaBusiness.Endorser[] getEndorsing() {
        return endorsing;
    }

    public void setEndorsing(SupernovaBusiness.Endorser[] endorsing) {
        this.endorsing = endorsing;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public SupernovaBusiness.Follower[] getFollowers() {
        return followers;
    }

    public void setFollowers(SupernovaBusiness.Follower[] followers) {
        this.followers = followers;
    }

    public SupernovaBusiness.Follower[] getFollowing() {
        return following;
    }

    public void setFollowing(SupernovaBusiness.Follower[] following) {
        this.following = following;
    }

    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SupernovaBusiness.PaymentAccount[] getPaymentaccounts() {
        return paymentaccounts;
    }

    public void setPaymentaccounts(SupernovaBusiness.PaymentAccount[] paymentaccounts) {
        this.paymentaccounts = paymentaccounts;
    }

    public String getPhoneverificationstatus() {
        return phoneverificationstatus;
    }

    public void setPhoneverificationstatus(String phoneverificationstatus) {
        this.phoneverificationstatus = phoneverificationstatus;
    }

    /**
     * Returns the live outer array, so replacing an inner array through it changes this record.
     */
    public Double[][] getPins() {
        return pins;
    }

    public void setPins(Double[][] pins) {
        this.pins = pins;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getRegistrationtype() {
        return registrationtype;
    }

    public void setRegistrationtype(String registrationtype) {
        this.registrationtype = registrationtype;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    public String getSha256e164phone() {
        return sha256e164phone;
    }

    public void setSha256e164phone(String sha256e164phone) {
        this.sha256e164phone = sha256e164phone;
    }

    public String getSha256facebookid() {
        return sha256facebookid;
    }

    public void setSha256facebookid(String sha256facebookid) {
        this.sha256facebookid = sha256facebookid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    /**
     * Builds a fresh Gson on each call and serializes every field by reflection, nested arrays
     * included, without calling the elements' own toString. Null fields are left out by default,
     * while int, long and double fields always appear, as 0 when unset.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

    /**
     * A smaller person entry held in the associates array. It repeats some top-level fields under
     * its own keys, facebook_id and person_id, and uses personaltags instead of tags, so JSON for
     * it must use these names.
     */
    public static class Associate implements Serializable
    {
        @SerializedName("allowedpins")
        private int allowedpins;

        @SerializedName("e164phone")
        private String e164phone;

        @SerializedName("email")
        private String email;

        @SerializedName("facebook_id")
        private String facebook_id;

        @SerializedName("first_name")
        private String first_name;

        @SerializedName("last_name")
        private String last_name;

        @SerializedName("middle_name")
        private String middle_name;

        @SerializedName("person_id")
        private String person_id;

        @SerializedName("personaltags")
        private String[] personaltags;

        /**
         * Follows the same rules as the top-level pins: it is jagged, it may contain nulls, and it
         * is not checked against allowedpins.
         */
        @SerializedName("pins")
        private Double[][] pins;

        @SerializedName("profile_img")
        private String profile_img;

        public int getAllowedpins() {
            return allowedpins;
        }

        public void setAllowedpins(int allowedpins) {
            this.allowedpins = allowedpins;
        }

        public String getE164phone() {
            return e164phone;
        }

        public void setE164phone(String e164phone) {
            this.e164phone = e164phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFacebook_id() {
            return facebook_id;
        }

        public void setFacebook_id(String facebook_id) {
            this.facebook_id = facebook_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getMiddle_name() {
            return middle_name;
        }

        public void setMiddle_name(String middle_name) {
            this.middle_name = middle_name;
        }

        public String getPerson_id() {
            return person_id;
        }

        public void setPerson_id(String person_id) {
            this.person_id = person_id;
        }

        public String[] getPersonaltags() {
            return personaltags;
        }

        public void setPersonaltags(String[] personaltags) {
            this.personaltags = personaltags;
        }

        public Double[][] getPins() {
            return pins;
        }

        public void setPins(Double[][] pins) {
            this.pins = pins;
        }

        public String getProfile_img() {
            return profile_img;
        }

        public void setProfile_img(String profile_img) {
            this.profile_img = profile_img;
        }

        /**
         * Gives the JSON of this entry alone, with the same null-omission and NaN rules as the
         * outer toString.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }
}
