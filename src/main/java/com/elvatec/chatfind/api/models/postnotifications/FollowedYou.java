/*
 * Carries one "followed you" notification with the same four JSON keys as the endorsement model.
 * Its constructor takes them in a different order (user id, avatar, account name, timestamp), so
 * callers must pass arguments in that order.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

public class FollowedYou {
    /**
     * The getter for this field is spelled getUserid, with a lower-case i, unlike getUserId in the
     * sibling notification models.
     */
    @SerializedName("userid")
    private String userid;
    @SerializedName("useraccountavatar")
    private String userAccountAvatar;
    @SerializedName("useraccountname")
    private String userAccountName;
    @SerializedName("createtimestamp")
    private String createTimeStamp;

    public FollowedYou(String userid, String userAccountAvatar, String userAccountName, String createTimeStamp){
        this.userid = userid;
        this.userAccountAvatar = userAccountAvatar;
        this.userAccountName = userAccountName;
        this.createTimeStamp = createTimeStamp;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserAccountAvatar() {
        return userAccountAvatar;
    }

    public String getUserAccountName() {
        return userAccountName;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }




}
