/*
 * Holds one "endorsed you" notification as Gson maps it from JSON, where each @SerializedName key
 * fills the field below it. The constructor sets all four values at once and the class exposes
 * only getters, so an instance does not change after it is built; the timestamp stays a String and
 * is never parsed here.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

public class EndorsedYou {
    @SerializedName("createtimestamp")
    private String createTimeStamp;
    @SerializedName("useraccountavatar")
    private String userAccountAvatar;
    @SerializedName("useraccountname")
    private String userAccountName;
    @SerializedName("userid")
    private String userId;

    public EndorsedYou(String createTimeStamp, String userAccountAvatar, String userAccountName, String userId) {
        this.createTimeStamp = createTimeStamp;
        this.userAccountAvatar = userAccountAvatar;
        this.userAccountName = userAccountName;
        this.userId = userId;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getUserAccountAvatar() {
        return userAccountAvatar;
    }

    public String getUserAccountName() {
        return userAccountName;
    }

    public String getUserId() {
        return userId;
    }



}
