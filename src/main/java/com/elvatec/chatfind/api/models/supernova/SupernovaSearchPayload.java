/*
 * Describes a search request to be sent as JSON. Callers fill it through setters, and Gson writes
 * each field under its @SerializedName key. Null fields are left out of the JSON, so the array
 * filters and the boxed Integer limits are sent only once set, while size, a primitive int, is
 * always written and is 0 unless set. The position is given by the nested SearchLocation, and
 * toString produces the JSON text. SupernovaSearchResult holds one of these in its
 * searchquerypayload field.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupernovaSearchPayload implements Serializable {
    /**
     * Array fields use the C-style declaration String name[], which is the same type as String[].
     * Each one is stored and returned by reference, so later edits to the array passed to a setter
     * show up in the payload.
     */
    @SerializedName("accountidfilter")
    private String accountidfilter[];

    @SerializedName("businessaccounttypefilter")
    private String businessaccounttypefilter[];

    @SerializedName("documenttypes")
    private String documenttypes[];

    @SerializedName("localefilter")
    private String localefilter[];

    /**
     * When location is null, the location key is left out entirely; when it is set, its lat and
     * lon are always written, even at 0.0.
     */
    @SerializedName("location")
    private SearchLocation location;

    /**
     * Integer rather than int, so null means "not sent". For example, leaving maxdataageindays
     * unset produces no maxdataageindays key, whereas setMaxdataageindays(0) sends 0.
     * maxduplicatepostassociateaccounts and sortbylocationmaxdistanceinkm work the same way.
     */
    @SerializedName("maxdataageindays")
    private Integer maxdataageindays;

    @SerializedName("maxduplicatepostassociateaccounts")
    private Integer maxduplicatepostassociateaccounts;

    @SerializedName("postcategoryidfilter")
    private String postcategoryidfilter[];

    @SerializedName("postid")
    private String postid;

    /**
     * Stored as given. SupernovaSearchResult also carries a scrollid, but a caller must move it
     * here explicitly with setScrollid.
     */
    @SerializedName("scrollid")
    private String scrollid;

    @SerializedName("searchterm")
    private String searchterm;

    /**
     * Because size is a primitive int, a payload built without setSize sends "size":0 rather than
     * leaving the key out.
     */
    @SerializedName("size")
    private int size;

    /**
     * sortbyfield holds several names, but sortbyfieldsortorder is a single string; nothing here
     * checks that the two are set together.
     */
    @SerializedName("sortbyfield")
    private String sortbyfield[];

    @SerializedName("sortbyfieldsortorder")
    private String sortbyfieldsortorder;

    @SerializedName("sortbylocationmaxdistanceinkm")
    private Integer sortbylocationmaxdistanceinkm;

    @SerializedName("sortbylocationsortorder")
    private String sortbylocationsortorder;

    @SerializedName("userid")
    private String userid;

    public String[] getAccountidfilter() {
        return accountidfilter;
    }

    public void setAccountidfilter(String[] accountidfilter) {
        this.accountidfilter = accountidfilter;
    }

    public String[] getBusinessaccounttypefilter() {
        return businessaccounttypefilter;
    }

    public void setBusinessaccounttypefilter(String[] businessaccounttypefilter) {
        this.businessaccounttypefilter = businessaccounttypefilter;
    }

    public String[] getDocumenttypes() {
        return documenttypes;
    }

    public void setDocumenttypes(String[] documenttypes) {
        this.documenttypes = documenttypes;
    }

    public String[] getLocalefilter() {
        return localefilter;
    }

    public void setLocalefilter(String[] localefilter) {
        this.localefilter = localefilter;
    }

    public SearchLocation getLocation() {
        return location;
    }

    public void setLocation(SearchLocation location) {
        this.location = location;
    }

    public String[] getPostcategoryidfilter() {
        return postcategoryidfilter;
    }

    public void setPostcategoryidfilter(String[] postcategoryidfilter) {
        this.postcategoryidfilter = postcategoryidfilter;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    public String getSearchterm() {
        return searchterm;
    }

    public void setSearchterm(String searchterm) {
        this.searchterm = searchterm;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String[] getSortbyfield() {
        return sortbyfield;
    }

    public void setSortbyfield(String[] sortbyfield) {
        this.sortbyfield = sortbyfield;
    }

    public String getSortbyfieldsortorder() {
        return sortbyfieldsortorder;
    }

    public void setSortbyfieldsortorder(String sortbyfieldsortorder) {
        this.sortbyfieldsortorder = sortbyfieldsortorder;
    }

    public String getSortbylocationsortorder() {
        return sortbylocationsortorder;
    }

    public void setSortbylocationsortorder(String sortbylocationsortorder) {
        this.sortbylocationsortorder = sortbylocationsortorder;
    }

    public Integer getMaxduplicatepostassociateaccounts() {
        return maxduplicatepostassociateaccounts;
    }

    public void setMaxduplicatepostassociateaccounts(Integer maxduplicatepostassociateaccounts) {
        this.maxduplicatepostassociateaccounts = maxduplicatepostassociateaccounts;
    }

    public Integer getSortbylocationmaxdistanceinkm() {
        return sortbylocationmaxdistanceinkm;
    }

    public void setSortbylocationmaxdistanceinkm(Integer sortbylocationmaxdistanceinkm) {
        this.sortbylocationmaxdistanceinkm = sortbylocationmaxdistanceinkm;
    }

    public Integer getMaxdataageindays() {
        return maxdataageindays;
    }

    public void setMaxdataageindays(Integer maxdataageindays) {
        this.maxdataageindays = maxdataageindays;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Uses default Gson settings, so unset filters disappear from the output, and a NaN lat or lon
     * in location makes this throw IllegalArgumentException.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

    /**
     * A point written as the keys lat and lon. No range is checked, so values outside ±90 or ±180
     * pass through unchanged.
     */
    public static class SearchLocation implements Serializable {
        @SerializedName("lat")
        private double lat;

        @SerializedName("lon")
        private double lon;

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
}
