/*
 * Maps one user account to and from JSON with Gson, using static nested classes for each nested
 * object it carries: settings blocks, associated businesses and people, endorsement and follow
 * records, a coordinate pair, and payment accounts with their addresses. Gson reads and writes the
 * private fields directly through their @SerializedName keys, so the getters and setters are only
 * the Java-side access path and play no part in conversion. Every class is also Serializable and
 * renders itself as compact JSON in toString. No method checks, derives or links values; each
 * setter replaces exactly one field and nothing else.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson creates an instance through the no-argument constructor and then assigns only the fields
 * whose keys appear in the JSON. An absent key leaves its field at null, 0 or false, and JSON keys
 * with no matching field are skipped by default. Keys match case-sensitively, so documentId would
 * not fill documentid. No serialVersionUID is declared, so Java serialization derives one from the
 * class shape, and adding, removing or retyping a field makes previously serialized copies
 * unreadable.
 */
public class UserAccount implements Serializable {
    /**
     * Each element carries its own settingtype string. Nothing here limits how many blocks arrive
     * or keeps their types distinct, so code that looks one up by type may meet several matches or
     * none.
     */
    @SerializedName("accountsettings")
    private AccountSettings[] accountsettings;
    @SerializedName("accountstatus")
    private String accountstatus;
    /**
     * A JSON value of 2.0 reads as 2, but 2.5 makes Gson abandon the whole parse with a syntax
     * error. A missing key reads as 0. Nothing in this class compares this count with the length
     * of pins.
     */
    @SerializedName("allowedpins")
    private int allowedpins;
    /**
     * Gson matches only the annotation string. The Java field can be renamed freely, but the key
     * must stay exactly associatebusinesses, which is spelled differently from the
     * AssociatedBusinesses type name.
     */
    @SerializedName("associatebusinesses")
    private AssociatedBusinesses[] associatebusinesses;
    @SerializedName("associates")
    private Associates[] associates;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Being a primitive, an absent or null JSON value leaves it at 0.0, which cannot be told apart
     * from a real zero rating. With Gson's default settings, toString throws
     * IllegalArgumentException if this holds NaN or an infinity.
     */
    @SerializedName("avgrating")
    private double avgrating;
    /**
     * This array and blockedby are stored independently. Adding an id to one does not touch the
     * other, and either may be null when its key is missing.
     */
    @SerializedName("blocked")
    private String[] blocked;
    @SerializedName("blockedby")
    private String[] blockedby;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    /**
     * Plain long with no unit fixed by this class. It reads as 0 when the key is absent, and no
     * setter here refreshes it or updatetimestamp.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;
    /**
     * Lowercase key documentid, while Endorser and Follower use the camel-case key documentId.
     * Each spelling must stay as it is for its own JSON to match.
     */
    @SerializedName("documentid")
    private String documentid;
    /**
     * Stored as given, with no format check. The sha256e164phone field is held separately and is
     * never computed from this value here.
     */
    @SerializedName("e164phone")
    private String e164phone;
    @SerializedName("email")
    private String email;
    @SerializedName("emailverificationstatus")
    private String emailverificationstatus;
    @SerializedName("endorsedpeople")
    private String[] endorsedpeople;
    @SerializedName("endorsedworkplaces")
    private String[] endorsedworkplaces;
    /**
     * Endorser is the element type for both endorsers and endorsing. Which direction a record
     * describes depends only on which of the two arrays holds it.
     */
    @SerializedName("endorsers")
    private Endorser[] endorsers;
    @SerializedName("endorsing")
    private Endorser[] endorsing;
    @SerializedName("facebookid")
    private String facebookid;
    @SerializedName("firstname")
    private String firstname;
    /**
     * Follower is the element type for both followers and following, mirroring the endorser pair
     * above. The two arrays are filled independently from their own keys.
     */
    @SerializedName("followers")
    private Follower[] followers;
    @SerializedName("following")
    private Follower[] following;
    /**
     * Stored as its own field, not built from firstname, middlename and surname. Setting any one
     * of these leaves the others unchanged.
     */
    @SerializedName("fullname")
    private String fullname;
    @SerializedName("interests")
    private String[] interests;
    /**
     * Primitive long, so a missing key yields 0. Like the other timestamps, no unit is enforced
     * here.
     */
    @SerializedName("lastseenonline")
    private long lastseenonline;
    /**
     * Kept as text, apart from the double lat in location. Gson fills a String field from a JSON
     * number using its literal text, so 12.5 and "12.5" both arrive as "12.5". Nothing keeps this
     * value in step with location.
     */
    @SerializedName("latitude")
    private String latitude;
    /**
     * Null when the location key is absent. When the key is present, any missing lat or lon inside
     * it reads as 0.0.
     */
    @SerializedName("location")
    private Location location;
    /**
     * Text partner of latitude, handled the same way and just as independent of location.lon.
     */
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("middlename")
    private String middlename;
    @SerializedName("paymentaccounts")
    private PaymentAccount[] paymentaccounts;
    @SerializedName("personaltags")
    private String[] personaltags;
    @SerializedName("phoneverificationstatus")
    private String phoneverificationstatus;
    /**
     * The grid of boxed Doubles holds JSON such as [[1.5,2.0],[3.0,null]] as two rows of two, with
     * the null kept as a null element. Rows may differ in length, and nothing checks their size or
     * count.
     */
    @SerializedName("pins")
    private Double[][] pins;
    @SerializedName("registrationtype")
    private String registrationtype;
    /**
     * Primitive count, independent of avgrating. Nothing here recomputes either value when the
     * other changes.
     */
    @SerializedName("reviewcount")
    private int reviewcount;
    @SerializedName("scrollid")
    private String scrollid;
    /**
     * The hash strings are stored exactly as received. This class never computes them from
     * e164phone or facebookid, so they can disagree with those fields after a setter call.
     */
    @SerializedName("sha256e164phone")
    private String sha256e164phone;
    @SerializedName("sha256facebookid")
    private String sha256facebookid;
    @SerializedName("state")
    private String state;
    @SerializedName("street1")
    private String street1;
    @SerializedName("street2")
    private String street2;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("surname")
    private String surname;
    /**
     * Setters do not update this value, so it changes only when a caller sets it or a new JSON
     * document is read.
     */
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    /**
     * Assigns nothing, so every field starts at Java's default. Gson relies on this constructor,
     * but Java deserialization of this class does not call it.
     */
    public UserAccount() {
    }


    /**
     * Returns the stored array itself, not a copy, so writing into the returned array changes this
     * account and whatever toString prints afterwards.
     */
    public AccountSettings[] getAccountsettings() {
        return accountsettings;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * here. Passing null makes toString omit the accountsettings key.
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

    public int getAllowedpins() {
        return allowedpins;
    }

    public void setAllowedpins(int allowedpins) {
        this.allowedpins = allowedpins;
    }

    public AssociatedBusinesses[] getAssociatebusinesses() {
        return associatebusinesses;
    }

    public void setAssociatebusinesses(AssociatedBusinesses[] associatebusinesses) {
        this.associatebusinesses = associatebusinesses;
    }

    public Associates[] getAssociates() {
        return associates;
    }

    public void setAssociates(Associates[] associates) {
        this.associates = associates;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Endorser[] getEndorsers() {
        return endorsers;
    }

    public void setEndorsers(Endorser[] endorsers) {
        this.endorsers = endorsers;
    }

    public Endorser[] getEndorsing() {
        return endorsing;
    }

    public void setEndorsing(Endorser[] endorsing) {
        this.endorsing = endorsing;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public Follower[] getFollowers() {
        return followers;
    }

    public void setFollowers(Follower[] followers) {
        this.followers = followers;
    }

    public Follower[] getFollowing() {
        return following;
    }

    public void setFollowing(Follower[] following) {
        this.following = following;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public long getLastseenonline() {
        return lastseenonline;
    }

    public void setLastseenonline(long lastseenonline) {
        this.lastseenonline = lastseenonline;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public PaymentAccount[] getPaymentaccounts() {
        return paymentaccounts;
    }

    public void setPaymentaccounts(PaymentAccount[] paymentaccounts) {
        this.paymentaccounts = paymentaccounts;
    }

    public String[] getPersonaltags() {
        return personaltags;
    }

    public void setPersonaltags(String[] personaltags) {
        this.personaltags = personaltags;
    }

    public String getPhoneverificationstatus() {
        return phoneverificationstatus;
    }

    public void setPhoneverificationstatus(String phoneverificationstatus) {
        this.phoneverificationstatus = phoneverificationstatus;
    }

    /**
     * Returns the outer array, and its rows are the same row arrays held by this account, so edits
     * at either level are shared.
     */
    public Double[][] getPins() {
        return pins;
    }

    public void setPins(Double[][] pins) {
        this.pins = pins;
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

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    /**
     * Builds a new Gson with default settings on each call. It therefore uses Gson's defaults:
     * null fields are dropped, output is not pretty-printed, and HTML-sensitive characters are
     * escaped.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

    /**
     * One settings block with optional chat and notification parts. Either part is null when its
     * key is absent, so callers must check before reading through it.
     */
    public static class AccountSettings implements Serializable {
        @SerializedName("chatsettings")
        private ChatSettings chatsettings;
        @SerializedName("notificationsettings")
        private NotificationSettings notificationsettings;
        /**
         * Free text with no allowed values defined here. It is what the enclosing array's elements
         * are told apart by.
         */
        @SerializedName("settingtype")
        private String settingtype;
        /**
         * Belongs to this block alone and is separate from UserAccount.updatetimestamp.
         */
        @SerializedName("updatetimestamp")
        private long updatetimestamp;


        public AccountSettings() {
        }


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

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * Chat options; Gson reads a missing boolean as false and a missing int as 0.
     */
    public static class ChatSettings implements Serializable {
        @SerializedName("autodownloadmedia")
        private boolean autodownloadmedia;
        @SerializedName("chat2emailaddress")
        private String chat2emailaddress;
        /**
         * Plain int whose unit and range are not fixed here. It reads as 0 when absent.
         */
        @SerializedName("chat2emailtimeoffset")
        private int chat2emailtimeoffset;
        /**
         * The key is chat2mailstatus, without the e in email, unlike chat2emailaddress. Gson needs
         * the exact spelling, so the two keys must not be normalised to match each other.
         */
        @SerializedName("chat2mailstatus")
        private boolean chat2mailstatus;


        public ChatSettings() {
        }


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

        public int getChat2emailtimeoffset() {
            return chat2emailtimeoffset;
        }

        public void setChat2emailtimeoffset(int chat2emailtimeoffset) {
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
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * Holds eighteen boolean flags, nine with an email prefix and nine with a push prefix, paired
     * by the same suffix (comments, competitionapproved, competitionended, competitionwinnings,
     * follows, likes, mentions, share, tags). Every flag is primitive, so toString always writes
     * all eighteen, and any missing key reads as false.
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
        /**
         * Declared among the email flags, though its accessors come last in the class. Gson binds
         * by field and annotation, so where the accessors sit has no effect on JSON.
         */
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

        /**
         * Last of the push flags. Like the rest, it defaults to false and is not linked to its
         * email counterpart.
         */
        @SerializedName("pushtags")
        private boolean pushtags;

        public NotificationSettings() {
        }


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
         * Accessor for emailtags, set apart from the other email accessors. It behaves like them
         * and reads the field directly.
         */
        public boolean isEmailtags() {
            return emailtags;
        }

        public void setEmailtags(boolean emailtags) {
            this.emailtags = emailtags;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * One associated business per array element. Its address is a single free-text string, unlike
     * the structured PaymentAccountAddress.
     */
    public static class AssociatedBusinesses implements Serializable {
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
         * Tags array kept as received, with no deduplication or ordering applied here.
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
         * Same boxed grid shape as UserAccount.pins and read the same way. Nothing here checks it
         * against this business's own allowedpins.
         */
        @SerializedName("pins")
        private Double[][] pins;


        public AssociatedBusinesses() {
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

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * One associated person per array element. It repeats a subset of the account's name, contact
     * and pin fields under the same key names, plus title, type and userid.
     */
    public static class Associates implements Serializable {
        @SerializedName("allowedpins")
        private int allowedpins;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("e164phone")
        private String e164phone;
        @SerializedName("email")
        private String email;
        @SerializedName("facebookid")
        private String facebookid;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("middlename")
        private String middlename;
        @SerializedName("personaltags")
        private String[] personaltags;
        /**
         * Boxed grid like the other pins fields; null elements and uneven rows pass through
         * unchanged.
         */
        @SerializedName("pins")
        private Double[][] pins;
        @SerializedName("surname")
        private String surname;
        @SerializedName("title")
        private String title;
        @SerializedName("type")
        private String type;
        /**
         * Plain string; nothing here checks that it refers to an existing account.
         */
        @SerializedName("userid")
        private String userid;


        public Associates() {
        }


        public int getAllowedpins() {
            return allowedpins;
        }

        public void setAllowedpins(int allowedpins) {
            this.allowedpins = allowedpins;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        public String getFacebookid() {
            return facebookid;
        }

        public void setFacebookid(String facebookid) {
            this.facebookid = facebookid;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getMiddlename() {
            return middlename;
        }

        public void setMiddlename(String middlename) {
            this.middlename = middlename;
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

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * One endorsement record between two accounts, holding a name, avatar, tags and type for each
     * side plus a shared timestamp and scrollid.
     */
    public static class Endorser implements Serializable {
        @SerializedName("createtimestamp")
        private long createtimestamp;
        /**
         * Camel-case key documentId, unlike UserAccount's documentid. A JSON document using the
         * lowercase spelling leaves this field null.
         */
        @SerializedName("documentId")
        private String documentId;
        @SerializedName("endorsedaccountavatar")
        private String endorsedaccountavatar;
        @SerializedName("endorsedaccountid")
        private String endorsedaccountid;
        @SerializedName("endorsedaccountname")
        private String endorsedaccountname;
        /**
         * Tags for the endorsed side. It is null when the key is absent and is returned uncopied
         * by its getter.
         */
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
        /**
         * Tags for the user side, stored apart from endorsedaccounttags. Neither array is derived
         * from the other.
         */
        @SerializedName("useraccounttags")
        private String[] useraccounttags;
        @SerializedName("useraccounttype")
        private String useraccounttype;
        @SerializedName("userid")
        private String userid;


        public Endorser() {
        }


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
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * Follow record laid out like Endorser, but with followed* keys in place of endorsed*. Gson
     * will not fill these fields from endorsed* keys, or the reverse.
     */
    public static class Follower implements Serializable {
        @SerializedName("createtimestamp")
        private long createtimestamp;
        /**
         * Same camel-case documentId key as in Endorser, and likewise case-sensitive.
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


        public Follower() {
        }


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

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * Numeric coordinate pair, separate from the account's text latitude and longitude.
     */
    public static class Location implements Serializable {
        /**
         * Primitive, so a missing lat inside a present location object reads as 0.0. A NaN here
         * makes toString throw under Gson's defaults.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;



        public Location() {
        }


        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * One linked payment account per array element, carrying merchant identifiers, custom argument
     * strings, tokens and its own timestamps.
     */
    public static class PaymentAccount implements Serializable {
        /**
         * Nested address object that is null when absent. Its fields are independent of the
         * account's own street, suburb and city fields.
         */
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
         * Primitive boolean reading as false when absent, and unrelated to the account's textual
         * emailverificationstatus.
         */
        @SerializedName("emailverified")
        private boolean emailverified;
        @SerializedName("merchantaccountid")
        private String merchantaccountid;
        @SerializedName("merchantaccounttype")
        private String merchantaccounttype;
        @SerializedName("merchantid")
        private String merchantid;
        @SerializedName("refreshtoken")
        private String refreshtoken;
        @SerializedName("refreshtoken2")
        private String refreshtoken2;
        /**
         * Belongs to this payment account only; no setter in the class updates it automatically.
         */
        @SerializedName("updatetimestamp")
        private long updatetimestamp;


        public PaymentAccount() {
        }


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

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * Structured address for a payment account. It has the same street, suburb, city, state and
     * country keys as the account plus zip, which the account does not have.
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
        /**
         * Kept as a string, so leading zeros in a JSON string value survive. A JSON number is
         * taken as its literal text.
         */
        @SerializedName("zip")
        private String zip;


        public PaymentAccountAddress() {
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

        @Override
        public String toString() {
            // Same Gson default rendering as the other toString methods: non-null fields only,
            // compact and HTML-escaped.
            return new Gson().toJson(this).toString();
        }
    }
}
