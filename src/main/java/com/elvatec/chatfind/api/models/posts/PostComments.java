/*
 * One comment, built by Gson through the no-argument constructor or by hand with all six values.
 * Getters give the text, avatar, time and name, while postid and userid can only be set.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on a post, with the commenting account's name and avatar as in CommentedPost.
 */
public class PostComments implements Serializable {
    @SerializedName("commenttext")
    private String commenttext;
    @SerializedName("useraccountavatar")
    private String useraccountavatar;
    /**
     * long, 0 when the key is missing; this class does not fix its unit.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("postid")
    private String postid;
    @SerializedName("userid")
    private String userid;
    @SerializedName("useraccountname")
    private String useraccountname;

    public PostComments() {
    }

    /**
     * createtimestamp comes from the caller; nothing here fills in the current time.
     */
    public PostComments(String commenttext, String useraccountavatar, long createtimestamp, String postid,
                        String userid, String useraccountname) {
        this.commenttext = commenttext;
        this.useraccountavatar = useraccountavatar;
        this.createtimestamp = createtimestamp;
        this.postid = postid;
        this.userid = userid;
        this.useraccountname = useraccountname;
    }

    public String getCommenttext() {
        return commenttext;
    }

    public String getUseraccountavatar() {
        return useraccountavatar;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public String getUseraccountname() {
        return useraccountname;
    }
}
