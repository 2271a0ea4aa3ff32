package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;

/**
 * One page of businesses. "last" is true on the final page.
 */
public class BusinessPagination {
    /**
     * content stays null, not an empty array, when the reply has no "content" key.
     */
    @SerializedName("content")
    private Business[] content;
    @SerializedName("last")
    private boolean last;

    public Business[] getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
