/*
 * One page of undelivered notifications, read by Gson. numberOfElements counts the items on this
 * page and totalElements counts them across all pages, so 20 and 53 mean more pages follow.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the notifications not yet delivered to a user.
 */
public class PendingNotification {
    /**
     * The JSON key "content" maps to this field of a different name; it is null when the key is
     * missing.
     */
    @SerializedName("content")
    List<MessageNotification> messageNotification;
    @SerializedName("numberOfElements")
    int numberOfElements;
    @SerializedName("totalElements")
    int totalElements;

    public List<MessageNotification> getMessageNotification() {
        return messageNotification;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
