package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

/**
 * A user's like, unlike or view of a post.
 */
public class PostLike {
    @SerializedName("postid")
    private String postid;
    @SerializedName("userid")
    private String userid;

    /**
     * Both ids are sent as given. With no getters, they are write-only.
     */
    public PostLike(String postid, String userid) {
        this.postid = postid;
        this.userid = userid;
    }
}
