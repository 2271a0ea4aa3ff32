/*
 * Holds one search response as parsed by Gson. It has separate arrays for businesses, people,
 * posts, raw data, suggestions and top-hit groups, plus scrollid, size, totalresults and a
 * SupernovaSearchPayload under searchquerypayload. A list missing from the JSON stays null rather
 * than empty, so each getter's result must be null-checked before iterating, and size and
 * totalresults read 0 when absent. Getters return the stored arrays themselves. toString renders
 * the whole tree back to JSON.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupernovaSearchResult implements Serializable {
    @SerializedName("businesslist")
    private SupernovaBusiness[] businesslist;

    @SerializedName("peoplelist")
    private SupernovaPeople[] peoplelist;

    @SerializedName("postlist")
    private SupernovaPost[] postlist;

    @SerializedName("rawdatalist")
    private SupernovaRawData[] rawdatalist;

    /**
     * Copied as received. Nothing in this class passes it on; a caller that wants it on a new
     * request must call SupernovaSearchPayload.setScrollid.
     */
    @SerializedName("scrollid")
    private String scrollid;

    @SerializedName("searchquerypayload")
    private SupernovaSearchPayload searchquerypayload;

    /**
     * size and totalresults are separate ints filled independently. Neither is computed from the
     * array lengths, so they may disagree with them.
     */
    @SerializedName("size")
    private int size;

    @SerializedName("suggestionlist")
    private SupernovaSuggestion[] suggestionlist;

    @SerializedName("tophitslist")
    private SupernovaTopHits[] tophitslist;

    @SerializedName("totalresults")
    private int totalresults;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    public int getTotalresults() {
        return totalresults;
    }

    public void setTotalresults(int totalresults) {
        this.totalresults = totalresults;
    }

    public SupernovaBusiness[] getBusinesslist() {
        return businesslist;
    }

    public void setBusinesslist(SupernovaBusiness[] businesslist) {
        this.businesslist = businesslist;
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

    public SupernovaSuggestion[] getSuggestionlist() {
        return suggestionlist;
    }

    public void setSuggestionlist(SupernovaSuggestion[] suggestionlist) {
        this.suggestionlist = suggestionlist;
    }

    public SupernovaTopHits[] getTophitslist() {
        return tophitslist;
    }

    public void setTophitslist(SupernovaTopHits[] tophitslist) {
        this.tophitslist = tophitslist;
    }

    public SupernovaRawData[] getRawdatalist() {
        return rawdatalist;
    }

    public void setRawdatalist(SupernovaRawData[] rawdatalist) {
        this.rawdatalist = rawdatalist;
    }

    public SupernovaSearchPayload getSearchquerypayload() {
        return searchquerypayload;
    }

    public void setSearchquerypayload(SupernovaSearchPayload searchquerypayload) {
        this.searchquerypayload = searchquerypayload;
    }

    /**
     * Serializes every nested array through Gson rather than through each element's toString, so
     * the output grows with the whole result, people, businesses and posts included.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}
