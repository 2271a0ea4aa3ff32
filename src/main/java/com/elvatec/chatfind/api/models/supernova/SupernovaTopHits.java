/*
 * Models one group of top hits within a search response. A group has a name, a totalresults count
 * and a datalist of nested DataList entries, and each entry again has a name, a count and arrays
 * of SupernovaBusiness, SupernovaPeople and SupernovaPost. SupernovaSearchResult holds these
 * groups in tophitslist. Gson fills every field from its @SerializedName key, so absent arrays
 * stay null and absent counts read 0.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupernovaTopHits implements Serializable {
    @SerializedName("datalist")
    private DataList[] datalist;

    @SerializedName("name")
    private String name;

    /**
     * The group's count is stored as received; it is not summed from the DataList counts.
     */
    @SerializedName("totalresults")
    private int totalresults;

    public DataList[] getDatalist() {
        return datalist;
    }

    public void setDatalist(DataList[] datalist) {
        this.datalist = datalist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalresults() {
        return totalresults;
    }

    public void setTotalresults(int totalresults) {
        this.totalresults = totalresults;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

    /**
     * An entry may hold any mix of the three lists; any list not present in the JSON is null.
     */
    public static class DataList implements Serializable {
        @SerializedName("businesslist")
        private SupernovaBusiness[] businesslist;

        @SerializedName("name")
        private String name;

        @SerializedName("peoplelist")
        private SupernovaPeople[] peoplelist;

        @SerializedName("postlist")
        private SupernovaPost[] postlist;

        /**
         * Like the group count, this number is not derived from the lengths of the three arrays.
         */
        @SerializedName("totalresults")
        private int totalresults;

        public SupernovaBusiness[] getBusinesslist() {
            return businesslist;
        }

        public void setBusinesslist(SupernovaBusiness[] businesslist) {
            this.businesslist = businesslist;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public SupernovaPeople[] getPeoplelist() {
            return peoplelist;
        }

        public void setPeoplelist(SupernovaPeople[] peoplelist) {
            this.peoplelist = peoplelist;
        }

        public SupernovaPost[] getPostlist() {
            return postlist;
        }

        public void setPostlist(SupernovaPost[] postlist) {
            this.postlist = postlist;
        }

        public int getTotalresults() {
            return totalresults;
        }

        public void setTotalresults(int totalresults) {
            this.totalresults = totalresults;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this).toString();
        }
    }
}
