/*
 * Represents a "liked your post" notification that records who acted and when, plus the id of the
 * liked post. Gson fills the fields by their JSON keys, the constructor sets all five, and only
 * getters are exposed.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

public class LikedYourPost {
    /**
     * These fields have package access rather than private, so other classes in this package can
     * read or change them without going through the getters.
     */
    @SerializedName("createtimestamp")
    String createTimeStamp;
    @SerializedName("postid")
    String postId;
    @SerializedName("useraccountavatar")
    String userAccountAvatar;
    @SerializedName("useraccountname")
    String userAccountName;
    @SerializedName("userid")
    String userId;

    public LikedYourPost(String createTimeStamp, String postId, String userAccountAvatar, String userAccountName, String userId){
        this.createTimeStamp = createTimeStamp;
        this.postId = postId;
        this.userAccountAvatar = userAccountAvatar;
        this.userAccountName = userAccountName;
        this.userId = userId;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getPostId() {
        return postId;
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
