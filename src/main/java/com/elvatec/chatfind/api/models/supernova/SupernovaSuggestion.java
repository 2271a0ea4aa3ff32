package com.elvatec.chatfind.api.models.supernova;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One autocomplete suggestion and the number of results it would find.
 */
public class SupernovaSuggestion implements Serializable {
    /**
     * Gson leaves this null when the reply has no "suggestion" key.
     */
    @SerializedName("suggestion")
    private String suggestion;
    /**
     * Stays 0 when the reply has no "totalresults" key, so 0 can also mean the count was missing.
     */
    @SerializedName("totalresults")
    private int totalresults;

    public String getSuggestion() {
        return suggestion;
    }

    public int getTotalresults() {
        return totalresults;
    }
}
