/*
 * A page of posts read by Gson. number counts from 0 and totalPages from 1, so number 4 with
 * totalPages 5 is the last page.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

/**
 * One page of posts. number is the page index from 0.
 */
public class PostSearchApiEndpoint {
    /**
     * Public while the other fields are private, so callers can read or replace the array
     * directly.
     */
    @SerializedName("content")
    public Post[] content;
    @SerializedName("number")
    private int number;
    @SerializedName("totalPages")
    private int totalPages;
    @SerializedName("totalElements")
    private int totalElements;

    public Post[] getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
