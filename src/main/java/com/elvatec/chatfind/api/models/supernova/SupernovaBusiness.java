/*
 * Holds one business record as plain fields that Gson fills from JSON and writes back to it, with
 * each field's key fixed by @SerializedName and with nested static classes for the array and
 * object members it holds. Accessors only read or replace field references, with no validation,
 * defaulting or cross-field logic, so after parsing any reference field may be null and any
 * numeric or boolean field zero or false. The only behaviour beyond storage is toString, which
 * each class implements by serializing itself to JSON. The top-level class and PaymentAccount
 * route this through the shared redactingGson helper, so the two refresh-token fields of each
 * payment account are dropped from that text. Every class implements Serializable, so a whole
 * business graph can also be written with Java serialization, which that redaction does not touch.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Top-level record. Gson builds it through the implicit no-argument constructor and sets fields
 * reflectively, so a key missing from the JSON leaves a reference null, a number 0 and a boolean
 * false. A stored 0 therefore cannot be told apart from an absent key.
 */
public class SupernovaBusiness implements Serializable {
    /**
     * One element per entry of the JSON array. It is null rather than empty when the key is
     * absent, so callers must null-check before iterating, while an empty JSON array gives a
     * zero-length array.
     */
    @SerializedName("accountsettings")
    private AccountSettings[] accountsettings;
    /**
     * Kept as raw text; nothing here limits it to a set of values, so any comparison against it
     * must match the exact string received.
     */
    @SerializedName("accountstatus")
    private String accountstatus;
    /**
     * A single address string kept alongside the separate street1, street2, suburb, city, state
     * and country fields; nothing in this class keeps the two forms consistent when one is set.
     */
    @SerializedName("address")
    private String address;
    /**
     * Primitive int, so a JSON document without this key reads as 0, the same as an explicit 0.
     */
    @SerializedName("allowedpins")
    private int allowedpins;
    @SerializedName("associates")
    private Associate[] associates;
    /**
     * Gson's default settings refuse NaN and infinite doubles, so storing either here makes
     * toString throw IllegalArgumentException instead of returning text.
     */
    @SerializedName("avgrating")
    private double avgrating;
    @SerializedName("businessaccounttype")
    private String businessaccounttype;
    @SerializedName("category")
    private String category;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("cover_img")
    private String cover_img;
    /**
     * Stored and written as a bare long; this class neither converts nor checks it, and 0 stands
     * for both an absent key and a real zero.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;
    /**
     * The key is all lower case here, unlike the documentId key used by Follower and Endorser;
     * Gson matches keys case-sensitively, so the two spellings are not interchangeable.
     */
    @SerializedName("documentid")
    private String documentid;
    @SerializedName("email")
    private String email;
    @SerializedName("employees")
    private Employee[] employees;
    @SerializedName("endorsers")
    private Endorser[] endorsers;
    /**
     * Held independently of sha256facebookid; setting one never updates the other.
     */
    @SerializedName("facebookid")
    private String facebookid;
    /**
     * As with employees and endorsers, a missing key gives null and an empty JSON array gives a
     * zero-length array, so both cases need handling before reading elements.
     */
    @SerializedName("followers")
    private Follower[] followers;
    /**
     * Primitive double, so a document without this key yields 0.0, which is a valid coordinate
     * value rather than a missing marker; the same holds for longitude.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("links")
    private Link[] links;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("name")
    private String name;
    @SerializedName("number")
    private String number;
    /**
     * Holds the only objects whose fields toString redacts; when the whole business is printed,
     * each element passes through the same exclusion strategy as when it is printed alone.
     */
    @SerializedName("paymentaccounts")
    private PaymentAccount[] paymentaccounts;
    /**
     * Boxed Double rows, so each row may have its own length and single entries may be null. When
     * written, a null entry appears as JSON null inside its row even though null fields are
     * omitted, because that omission applies only to object members.
     */
    @SerializedName("pins")
    private Double[][] pins;
    @SerializedName("profile_img")
    private String profile_img;
    @SerializedName("reviewcount")
    private int reviewcount;
    /**
     * Stored as given; this class computes no value for it and does not compare it with number or
     * any other field.
     */
    @SerializedName("sha256e164phone")
    private String sha256e164phone;
    @SerializedName("sha256facebookid")
    private String sha256facebookid;
    @SerializedName("state")
    private String state;
    @SerializedName("storelisting")
    private StoreListing[] storelisting;
    @SerializedName("street1")
    private String street1;
    @SerializedName("street2")
    private String street2;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("suppliers")
    private Supplier[] suppliers;
    @SerializedName("tags")
    private String[] tags;
    /**
     * Set independently of createtimestamp; nothing here keeps it at or after that value.
     */
    @SerializedName("updatetimestamp")
    private long updatetimestamp;
    @SerializedName("website")
    private String website;

    /**
     * Returns the stored array itself, not a copy, so changing an element through the result
     * changes this object and what toString prints.
     */
    public AccountSettings[] getAccountsettings() {
        return accountsettings;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * here; passing null makes toString omit the key.
     */
    public void setAccountsettings(AccountSettings[] accountsettings) {
        this.accountsettings = accountsettings;
    }

    public String getAccountstatus() {
        return accountstatus;
    }

    public void setAccountstatus(String accountstatus) {
        this.accountstatus = accountstatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAllowedpins() {
        return allowedpins;
    }

    public void setAllowedpins(int allowedpins) {
        this.allowedpins = allowedpins;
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

    public String getBusinessaccounttype() {
        return businessaccounttype;
    }

    public void setBusinessaccounttype(String businessaccounttype) {
        this.businessaccounttype = businessaccounttype;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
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

    public Employee[] getEmployees() {
        return employees;
    }

    public void setEmployees(Employee[] employees) {
        this.employees = employees;
    }

    public Endorser[] getEndorsers() {
        return endorsers;
    }

    public void setEndorsers(Endorser[] endorsers) {
        this.endorsers = endorsers;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public Follower[] getFollowers() {
        return followers;
    }

    public void setFollowers(Follower[] followers) {
        this.followers = followers;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Link[] getLinks() {
        return links;
    }

    public void setLinks(Link[] links) {
        this.links = links;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public PaymentAccount[] getPaymentaccounts() {
        return paymentaccounts;
    }

    public void setPaymentaccounts(PaymentAccount[] paymentaccounts) {
        this.paymentaccounts = paymentaccounts;
    }

    /**
     * Returns the outer array whose rows are the same row arrays held here, so assigning
     * pins[i][j] on the result edits this business directly.
     */
    public Double[][] getPins() {
        return pins;
    }

    /**
     * Accepts ragged or null rows without checking; a null outer array is omitted from the JSON,
     * while a null row inside it is written as null.
     */
    public void setPins(Double[][] pins) {
        this.pins = pins;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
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

    public StoreListing[] getStorelisting() {
        return storelisting;
    }

    public void setStorelisting(StoreListing[] storelisting) {
        this.storelisting = storelisting;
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

    public Supplier[] getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(Supplier[] suppliers) {
        this.suppliers = suppliers;
    }

    /**
     * Returns the live array; a null element inside it is written as JSON null by toString.
     */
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Serializes this object with a new Gson on every call. Fields that are null are left
     * out of the output, while primitives always appear, including 0 and false. Nested objects are
     * written in full, except the refresh tokens of payment accounts.
     */
    @Override
    public String toString() {
        // The redacting instance is used rather than a plain Gson because paymentaccounts is
        // reached during this walk; a plain Gson here would print both token fields of every
        // account.
        Gson gson = redactingGson();
        // toJson already returns a String, so the trailing toString returns that same string
        // unchanged.
        return gson.toJson(this).toString();
    }

    /**
     * Builds a Gson whose only change from the defaults is one exclusion strategy. It is rebuilt
     * on every call, so no instance or type-adapter cache survives between calls.
     * GsonBuilder.setExclusionStrategies applies to both directions, so this instance would also
     * skip the two fields when reading JSON, though here it is only used for writing.
     */
    private static Gson redactingGson() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            // Gson calls this for each field it meets while walking the object graph, at any
            // depth. The test is on the declaring class, so a field with the same name in any
            // other class is still written.
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // FieldAttributes.getName gives the Java field name, not the @SerializedName key.
                // If either field were renamed, for example to token with its key kept as
                // refreshtoken, this match would no longer hold and the value would be printed, so
                // the names here and in PaymentAccount must change together.
                return f.getDeclaringClass() == PaymentAccount.class
                        && ("refreshtoken".equals(f.getName()) || "refreshtoken2".equals(f.getName()));
            }

            // Returning false keeps every type in the output; exclusion happens only field by
            // field in the method above.
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /**
     * Element of the suppliers array. It carries its own business id, name, logo, tags and pins as
     * separate fields, with no reference back to the parent business object.
     */
    public static class Supplier implements Serializable {
        @SerializedName("address")
        private String address;
        @SerializedName("allowedpins")
        private int allowedpins;
        @SerializedName("businessid")
        private String businessid;
        @SerializedName("businesslogo")
        private String businesslogo;
        @SerializedName("businessname")
        private String businessname;
        /**
         * A String array under the key businesstags, where StoreListing and Associate use the key
         * tags; JSON for each class must use its own key to be read.
         */
        @SerializedName("businesstags")
        private String[] businesstags;
        @SerializedName("category")
        private String category;
        @SerializedName("country")
        private String country;
        @SerializedName("email")
        private String email;
        /**
         * Same boxed, possibly ragged layout as the top-level pins, with null entries written as
         * null inside their row.
         */
        @SerializedName("pins")
        private Double[][] pins;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getAllowedpins() {
            return allowedpins;
        }

        public void setAllowedpins(int allowedpins) {
            this.allowedpins = allowedpins;
        }

        public String getBusinessid() {
            return businessid;
        }

        public void setBusinessid(String businessid) {
            this.businessid = businessid;
        }

        public String getBusinesslogo() {
            return businesslogo;
        }

        public void setBusinesslogo(String businesslogo) {
            this.businesslogo = businesslogo;
        }

        public String getBusinessname() {
            return businessname;
        }

        public void setBusinessname(String businessname) {
            this.businessname = businessname;
        }

        public String[] getBusinesstags() {
            return businesstags;
        }

        public void setBusinesstags(String[] businesstags) {
            this.businesstags = businesstags;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Double[][] getPins() {
            return pins;
        }

        public void setPins(Double[][] pins) {
            this.pins = pins;
        }

        /**
         * A plain Gson is enough here: none of this class's fields lead to PaymentAccount, so the
         * redacting instance would produce the same text.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the storelisting array. Its fields and keys are the same as Associate's, but the
     * two are separate types, so a change to one is not reflected in the other.
     */
    public static class StoreListing implements Serializable {
        @SerializedName("address")
        private String address;
        @SerializedName("allowedpins")
        private int allowedpins;
        @SerializedName("businessid")
        private String businessid;
        @SerializedName("category")
        private String category;
        @SerializedName("country")
        private String country;
        @SerializedName("email")
        private String email;
        @SerializedName("name")
        private String name;
        @SerializedName("pins")
        private Double[][] pins;
        @SerializedName("profile_img")
        private String profile_img;
        @SerializedName("tags")
        private String[] tags;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getAllowedpins() {
            return allowedpins;
        }

        public void setAllowedpins(int allowedpins) {
            this.allowedpins = allowedpins;
        }

        public String getBusinessid() {
            return businessid;
        }

        public void setBusinessid(String businessid) {
            this.businessid = businessid;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String[] getTags() {
            return tags;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }

        /**
         * Builds a new default Gson on each call. The output omits null fields but keeps
         * allowedpins even when it is 0.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Structured address nested in PaymentAccount, with the same street and region keys as the top
     * level plus zip. It is written in full, since only the two token fields of PaymentAccount
     * itself are excluded.
     */
    public static class PaymentAccountAddress implements Serializable {
        @SerializedName("city")
        private String city;
        @SerializedName("country")
        private String country;
        @SerializedName("state")
        private String state;
        @SerializedName("street1")
        private String street1;
        @SerializedName("street2")
        private String street2;
        @SerializedName("suburb")
        private String suburb;
        @SerializedName("zip")
        private String zip;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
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

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        /**
         * Printing an address on its own uses a plain Gson, since no field of this class is
         * subject to redaction.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the paymentaccounts array. It is the only class whose JSON text is redacted,
     * through redactingGson, both when printed alone and when printed as part of the business.
     */
    public static class PaymentAccount implements Serializable {
        @SerializedName("address")
        private PaymentAccountAddress address;
        @SerializedName("clientmetadataid")
        private String clientmetadataid;
        @SerializedName("createtimestamp")
        private long createtimestamp;
        @SerializedName("customarg")
        private String customarg;
        @SerializedName("customarg2")
        private String customarg2;
        @SerializedName("email")
        private String email;
        /**
         * Primitive boolean, so an absent key reads as false and cannot be told apart from an
         * explicit false.
         */
        @SerializedName("emailverified")
        private boolean emailverified;
        @SerializedName("merchantaccountid")
        private String merchantaccountid;
        @SerializedName("merchantaccounttype")
        private String merchantaccounttype;
        @SerializedName("merchantid")
        private String merchantid;
        /**
         * This field and refreshtoken2 are left out of the toString output.
         */
        @SerializedName("refreshtoken")
        private String refreshtoken;
        /**
         * Matched by the exclusion strategy through its Java field name, so renaming this field
         * without updating the string in redactingGson lets its value into toString output.
         */
        @SerializedName("refreshtoken2")
        private String refreshtoken2;
        @SerializedName("updatetimestamp")
        private long updatetimestamp;

        public PaymentAccountAddress getAddress() {
            return address;
        }

        public void setAddress(PaymentAccountAddress address) {
            this.address = address;
        }

        public String getClientmetadataid() {
            return clientmetadataid;
        }

        public void setClientmetadataid(String clientmetadataid) {
            this.clientmetadataid = clientmetadataid;
        }

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public void setCreatetimestamp(long createtimestamp) {
            this.createtimestamp = createtimestamp;
        }

        public String getCustomarg() {
            return customarg;
        }

        public void setCustomarg(String customarg) {
            this.customarg = customarg;
        }

        public String getCustomarg2() {
            return customarg2;
        }

        public void setCustomarg2(String customarg2) {
            this.customarg2 = customarg2;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public boolean isEmailverified() {
            return emailverified;
        }

        public void setEmailverified(boolean emailverified) {
            this.emailverified = emailverified;
        }

        public String getMerchantaccountid() {
            return merchantaccountid;
        }

        public void setMerchantaccountid(String merchantaccountid) {
            this.merchantaccountid = merchantaccountid;
        }

        public String getMerchantaccounttype() {
            return merchantaccounttype;
        }

        public void setMerchantaccounttype(String merchantaccounttype) {
            this.merchantaccounttype = merchantaccounttype;
        }

        public String getMerchantid() {
            return merchantid;
        }

        public void setMerchantid(String merchantid) {
            this.merchantid = merchantid;
        }

        /**
         * Still returns the full value. The exclusion only shapes the JSON from toString, and Java
         * serialization through Serializable writes both token fields as well.
         */
        public String getRefreshtoken() {
            return refreshtoken;
        }

        public void setRefreshtoken(String refreshtoken) {
            this.refreshtoken = refreshtoken;
        }

        public String getRefreshtoken2() {
            return refreshtoken2;
        }

        public void setRefreshtoken2(String refreshtoken2) {
            this.refreshtoken2 = refreshtoken2;
        }

        public long getUpdatetimestamp() {
            return updatetimestamp;
        }

        public void setUpdatetimestamp(long updatetimestamp) {
            this.updatetimestamp = updatetimestamp;
        }

        /**
         * Shares the redacting builder with the top-level class, so an account printed on its own
         * shows the same fields it shows inside the business text.
         */
        @Override
        public String toString() {
            Gson gson = redactingGson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the links array; templated is a primitive boolean, so toString always writes it,
     * as false when it was never set.
     */
    public static class Link implements Serializable {
        @SerializedName("href")
        private String href;
        @SerializedName("rel")
        private String rel;
        @SerializedName("templated")
        private boolean templated;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getRel() {
            return rel;
        }

        public void setRel(String rel) {
            this.rel = rel;
        }

        public boolean isTemplated() {
            return templated;
        }

        public void setTemplated(boolean templated) {
            this.templated = templated;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the followers array. It pairs two groups of id, name, avatar, tags and type
     * fields, one with the followedaccount prefix and one with the useraccount prefix, plus a
     * timestamp and scrollid.
     */
    public static class Follower implements Serializable {
        @SerializedName("createtimestamp")
        private long createtimestamp;
        /**
         * Camel-case key; a JSON object that spells it documentid in lower case leaves this null,
         * because Gson key matching is case-sensitive.
         */
        @SerializedName("documentId")
        private String documentId;
        @SerializedName("followedaccountavatar")
        private String followedaccountavatar;
        @SerializedName("followedaccountid")
        private String followedaccountid;
        @SerializedName("followedaccountname")
        private String followedaccountname;
        @SerializedName("followedaccounttags")
        private String[] followedaccounttags;
        @SerializedName("followedaccounttype")
        private String followedaccounttype;
        @SerializedName("scrollid")
        private String scrollid;
        @SerializedName("useraccountavatar")
        private String useraccountavatar;
        @SerializedName("useraccountname")
        private String useraccountname;
        @SerializedName("useraccounttags")
        private String[] useraccounttags;
        @SerializedName("useraccounttype")
        private String useraccounttype;
        @SerializedName("userid")
        private String userid;

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public void setCreatetimestamp(long createtimestamp) {
            this.createtimestamp = createtimestamp;
        }

        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        public String getFollowedaccountavatar() {
            return followedaccountavatar;
        }

        public void setFollowedaccountavatar(String followedaccountavatar) {
            this.followedaccountavatar = followedaccountavatar;
        }

        public String getFollowedaccountid() {
            return followedaccountid;
        }

        public void setFollowedaccountid(String followedaccountid) {
            this.followedaccountid = followedaccountid;
        }

        public String getFollowedaccountname() {
            return followedaccountname;
        }

        public void setFollowedaccountname(String followedaccountname) {
            this.followedaccountname = followedaccountname;
        }

        public String[] getFollowedaccounttags() {
            return followedaccounttags;
        }

        public void setFollowedaccounttags(String[] followedaccounttags) {
            this.followedaccounttags = followedaccounttags;
        }

        public String getFollowedaccounttype() {
            return followedaccounttype;
        }

        public void setFollowedaccounttype(String followedaccounttype) {
            this.followedaccounttype = followedaccounttype;
        }

        public String getScrollid() {
            return scrollid;
        }

        public void setScrollid(String scrollid) {
            this.scrollid = scrollid;
        }

        public String getUseraccountavatar() {
            return useraccountavatar;
        }

        public void setUseraccountavatar(String useraccountavatar) {
            this.useraccountavatar = useraccountavatar;
        }

        public String getUseraccountname() {
            return useraccountname;
        }

        public void setUseraccountname(String useraccountname) {
            this.useraccountname = useraccountname;
        }

        public String[] getUseraccounttags() {
            return useraccounttags;
        }

        public void setUseraccounttags(String[] useraccounttags) {
            this.useraccounttags = useraccounttags;
        }

        public String getUseraccounttype() {
            return useraccounttype;
        }

        public void setUseraccounttype(String useraccounttype) {
            this.useraccounttype = useraccounttype;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Uses a plain Gson; both tag arrays are written with any null elements kept as JSON null.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Same shape as Follower, with endorsedaccount in place of followedaccount in each prefixed
     * key. The two classes share no code, so a change to one does not carry over to the other.
     */
    public static class Endorser implements Serializable {
        @SerializedName("createtimestamp")
        private long createtimestamp;
        /**
         * Camel-case key, as in Follower, differing from the top-level documentid key.
         */
        @SerializedName("documentId")
        private String documentId;
        @SerializedName("endorsedaccountavatar")
        private String endorsedaccountavatar;
        @SerializedName("endorsedaccountid")
        private String endorsedaccountid;
        @SerializedName("endorsedaccountname")
        private String endorsedaccountname;
        @SerializedName("endorsedaccounttags")
        private String[] endorsedaccounttags;
        @SerializedName("endorsedaccounttype")
        private String endorsedaccounttype;
        @SerializedName("scrollid")
        private String scrollid;
        @SerializedName("useraccountavatar")
        private String useraccountavatar;
        @SerializedName("useraccountname")
        private String useraccountname;
        @SerializedName("useraccounttags")
        private String[] useraccounttags;
        @SerializedName("useraccounttype")
        private String useraccounttype;
        @SerializedName("userid")
        private String userid;

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public void setCreatetimestamp(long createtimestamp) {
            this.createtimestamp = createtimestamp;
        }

        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        public String getEndorsedaccountavatar() {
            return endorsedaccountavatar;
        }

        public void setEndorsedaccountavatar(String endorsedaccountavatar) {
            this.endorsedaccountavatar = endorsedaccountavatar;
        }

        public String getEndorsedaccountid() {
            return endorsedaccountid;
        }

        public void setEndorsedaccountid(String endorsedaccountid) {
            this.endorsedaccountid = endorsedaccountid;
        }

        public String getEndorsedaccountname() {
            return endorsedaccountname;
        }

        public void setEndorsedaccountname(String endorsedaccountname) {
            this.endorsedaccountname = endorsedaccountname;
        }

        public String[] getEndorsedaccounttags() {
            return endorsedaccounttags;
        }

        public void setEndorsedaccounttags(String[] endorsedaccounttags) {
            this.endorsedaccounttags = endorsedaccounttags;
        }

        public String getEndorsedaccounttype() {
            return endorsedaccounttype;
        }

        public void setEndorsedaccounttype(String endorsedaccounttype) {
            this.endorsedaccounttype = endorsedaccounttype;
        }

        public String getScrollid() {
            return scrollid;
        }

        public void setScrollid(String scrollid) {
            this.scrollid = scrollid;
        }

        public String getUseraccountavatar() {
            return useraccountavatar;
        }

        public void setUseraccountavatar(String useraccountavatar) {
            this.useraccountavatar = useraccountavatar;
        }

        public String getUseraccountname() {
            return useraccountname;
        }

        public void setUseraccountname(String useraccountname) {
            this.useraccountname = useraccountname;
        }

        public String[] getUseraccounttags() {
            return useraccounttags;
        }

        public void setUseraccounttags(String[] useraccounttags) {
            this.useraccounttags = useraccounttags;
        }

        public String getUseraccounttype() {
            return useraccounttype;
        }

        public void setUseraccounttype(String useraccounttype) {
            this.useraccounttype = useraccounttype;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the employees array. Its keys use underscores, such as first_name and person_id,
     * unlike the joined lower-case keys of most other classes, and each field name matches its key
     * exactly.
     */
    public static class Employee implements Serializable {
        @SerializedName("allowedpins")
        private int allowedpins;
        /**
         * Stored as given, with no format check in this class.
         */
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
         * Same boxed, possibly ragged layout as the top-level pins.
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
         * Uses a plain Gson; no field here reaches PaymentAccount, so nothing is excluded.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the associates array, with the same fields and keys as StoreListing but as a
     * separate type.
     */
    public static class Associate implements Serializable {
        @SerializedName("address")
        private String address;
        @SerializedName("allowedpins")
        private int allowedpins;
        @SerializedName("businessid")
        private String businessid;
        @SerializedName("category")
        private String category;
        @SerializedName("country")
        private String country;
        @SerializedName("email")
        private String email;
        @SerializedName("name")
        private String name;
        @SerializedName("pins")
        private Double[][] pins;
        @SerializedName("profile_img")
        private String profile_img;
        @SerializedName("tags")
        private String[] tags;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getAllowedpins() {
            return allowedpins;
        }

        public void setAllowedpins(int allowedpins) {
            this.allowedpins = allowedpins;
        }

        public String getBusinessid() {
            return businessid;
        }

        public void setBusinessid(String businessid) {
            this.businessid = businessid;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String[] getTags() {
            return tags;
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Eighteen boolean flags, nine with an email prefix and nine with a push prefix, paired by
     * suffix. All are primitive, so settings parsed from partial JSON have every missing flag
     * false, and toString always writes all eighteen.
     */
    public static class NotificationSettings implements Serializable {
        @SerializedName("emailcomments")
        private boolean emailcomments;
        @SerializedName("emailcompetitionapproved")
        private boolean emailcompetitionapproved;
        @SerializedName("emailcompetitionended")
        private boolean emailcompetitionended;
        @SerializedName("emailcompetitionwinnings")
        private boolean emailcompetitionwinnings;
        @SerializedName("emailfollows")
        private boolean emailfollows;
        @SerializedName("emaillikes")
        private boolean emaillikes;
        @SerializedName("emailmentions")
        private boolean emailmentions;
        @SerializedName("emailshare")
        private boolean emailshare;
        @SerializedName("emailtags")
        private boolean emailtags;
        @SerializedName("pushcomments")
        private boolean pushcomments;
        @SerializedName("pushcompetitionapproved")
        private boolean pushcompetitionapproved;
        @SerializedName("pushcompetitionended")
        private boolean pushcompetitionended;
        @SerializedName("pushcompetitionwinnings")
        private boolean pushcompetitionwinnings;
        @SerializedName("pushfollows")
        private boolean pushfollows;
        @SerializedName("pushlikes")
        private boolean pushlikes;
        @SerializedName("pushmentions")
        private boolean pushmentions;
        @SerializedName("pushshare")
        private boolean pushshare;
        @SerializedName("pushtags")
        private boolean pushtags;

        public boolean isEmailcomments() {
            return emailcomments;
        }

        public void setEmailcomments(boolean emailcomments) {
            this.emailcomments = emailcomments;
        }

        public boolean isEmailcompetitionapproved() {
            return emailcompetitionapproved;
        }

        public void setEmailcompetitionapproved(boolean emailcompetitionapproved) {
            this.emailcompetitionapproved = emailcompetitionapproved;
        }

        public boolean isEmailcompetitionended() {
            return emailcompetitionended;
        }

        public void setEmailcompetitionended(boolean emailcompetitionended) {
            this.emailcompetitionended = emailcompetitionended;
        }

        public boolean isEmailcompetitionwinnings() {
            return emailcompetitionwinnings;
        }

        public void setEmailcompetitionwinnings(boolean emailcompetitionwinnings) {
            this.emailcompetitionwinnings = emailcompetitionwinnings;
        }

        public boolean isEmailfollows() {
            return emailfollows;
        }

        public void setEmailfollows(boolean emailfollows) {
            this.emailfollows = emailfollows;
        }

        public boolean isEmaillikes() {
            return emaillikes;
        }

        public void setEmaillikes(boolean emaillikes) {
            this.emaillikes = emaillikes;
        }

        public boolean isEmailmentions() {
            return emailmentions;
        }

        public void setEmailmentions(boolean emailmentions) {
            this.emailmentions = emailmentions;
        }

        public boolean isEmailshare() {
            return emailshare;
        }

        public void setEmailshare(boolean emailshare) {
            this.emailshare = emailshare;
        }

        public boolean isEmailtags() {
            return emailtags;
        }

        public void setEmailtags(boolean emailtags) {
            this.emailtags = emailtags;
        }

        public boolean isPushcomments() {
            return pushcomments;
        }

        public void setPushcomments(boolean pushcomments) {
            this.pushcomments = pushcomments;
        }

        public boolean isPushcompetitionapproved() {
            return pushcompetitionapproved;
        }

        public void setPushcompetitionapproved(boolean pushcompetitionapproved) {
            this.pushcompetitionapproved = pushcompetitionapproved;
        }

        public boolean isPushcompetitionended() {
            return pushcompetitionended;
        }

        public void setPushcompetitionended(boolean pushcompetitionended) {
            this.pushcompetitionended = pushcompetitionended;
        }

        public boolean isPushcompetitionwinnings() {
            return pushcompetitionwinnings;
        }

        public void setPushcompetitionwinnings(boolean pushcompetitionwinnings) {
            this.pushcompetitionwinnings = pushcompetitionwinnings;
        }

        public boolean isPushfollows() {
            return pushfollows;
        }

        public void setPushfollows(boolean pushfollows) {
            this.pushfollows = pushfollows;
        }

        public boolean isPushlikes() {
            return pushlikes;
        }

        public void setPushlikes(boolean pushlikes) {
            this.pushlikes = pushlikes;
        }

        public boolean isPushmentions() {
            return pushmentions;
        }

        public void setPushmentions(boolean pushmentions) {
            this.pushmentions = pushmentions;
        }

        public boolean isPushshare() {
            return pushshare;
        }

        public void setPushshare(boolean pushshare) {
            this.pushshare = pushshare;
        }

        public boolean isPushtags() {
            return pushtags;
        }

        public void setPushtags(boolean pushtags) {
            this.pushtags = pushtags;
        }

        /**
         * Because every field is a primitive boolean, this text never omits a key, unlike the
         * other classes where null fields drop out.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Chat options held inside AccountSettings; it is written in full whenever its parent is
     * printed.
     */
    public static class ChatSettings implements Serializable {
        @SerializedName("autodownloadmedia")
        private boolean autodownloadmedia;
        @SerializedName("chat2emailaddress")
        private String chat2emailaddress;
        /**
         * A long whose unit this class does not fix; it reads as 0 when absent.
         */
        @SerializedName("chat2emailtimeoffset")
        private long chat2emailtimeoffset;
        /**
         * The key is chat2mailstatus, without the letter e found in the two chat2email keys beside
         * it, so JSON must use this exact spelling to set the flag.
         */
        @SerializedName("chat2mailstatus")
        private boolean chat2mailstatus;

        public boolean isAutodownloadmedia() {
            return autodownloadmedia;
        }

        public void setAutodownloadmedia(boolean autodownloadmedia) {
            this.autodownloadmedia = autodownloadmedia;
        }

        public String getChat2emailaddress() {
            return chat2emailaddress;
        }

        public void setChat2emailaddress(String chat2emailaddress) {
            this.chat2emailaddress = chat2emailaddress;
        }

        public long getChat2emailtimeoffset() {
            return chat2emailtimeoffset;
        }

        public void setChat2emailtimeoffset(long chat2emailtimeoffset) {
            this.chat2emailtimeoffset = chat2emailtimeoffset;
        }

        public boolean isChat2mailstatus() {
            return chat2mailstatus;
        }

        public void setChat2mailstatus(boolean chat2mailstatus) {
            this.chat2mailstatus = chat2mailstatus;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }

    /**
     * Element of the accountsettings array. It groups optional ChatSettings and
     * NotificationSettings objects with a settingtype string, and either object may be null when
     * its key is absent.
     */
    public static class AccountSettings implements Serializable {
        @SerializedName("chatsettings")
        private ChatSettings chatsettings;
        @SerializedName("notificationsettings")
        private NotificationSettings notificationsettings;
        /**
         * Free text; nothing here ties its value to which of the two settings objects is filled.
         */
        @SerializedName("settingtype")
        private String settingtype;
        @SerializedName("updatetimestamp")
        private long updatetimestamp;

        public ChatSettings getChatsettings() {
            return chatsettings;
        }

        public void setChatsettings(ChatSettings chatsettings) {
            this.chatsettings = chatsettings;
        }

        public NotificationSettings getNotificationsettings() {
            return notificationsettings;
        }

        public void setNotificationsettings(NotificationSettings notificationsettings) {
            this.notificationsettings = notificationsettings;
        }

        public String getSettingtype() {
            return settingtype;
        }

        public void setSettingtype(String settingtype) {
            this.settingtype = settingtype;
        }

        public long getUpdatetimestamp() {
            return updatetimestamp;
        }

        public void setUpdatetimestamp(long updatetimestamp) {
            this.updatetimestamp = updatetimestamp;
        }

        /**
         * The nested ChatSettings and NotificationSettings objects are written in full by the same
         * plain Gson, and a null one is left out.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this).toString();
        }
    }
}
