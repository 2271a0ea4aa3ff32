/*
 * A status-change body built through four setters and written by Gson; it has no getters. The
 * status is plain text, so callers pass an enum name: PostStatusType.DELETED.name() gives
 * "DELETED".
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

/**
 * A change of a post's status (a PostStatusType name), with the keys of Post.
 */
public class PostStatus {
    @SerializedName("postid")
    private String postId;
    @SerializedName("associateaccountid")
    private String associateAccountId;
    /**
     * Any string is accepted; nothing here limits it to the PostStatusType names.
     */
    @SerializedName("poststatus")
    private String postStatus;
    @SerializedName("postedbyaccountid")
    private String postedByAccountId;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setAssociateAccountId(String associateAccountId) {
        this.associateAccountId = associateAccountId;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }

    public void setPostedByAccountId(String postedByAccountId) {
        this.postedByAccountId = postedByAccountId;
    }
}
