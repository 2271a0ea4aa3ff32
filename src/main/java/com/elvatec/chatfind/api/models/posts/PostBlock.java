/*
 * A block record sent to the server. The five-argument constructor fills in what the client knows,
 * and createtimestamp stays 0 because it has no parameter. The no-argument constructor is for Gson
 * reading; there are no getters.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's block of the posts of an account, with the keys of SupernovaPost.Block.
 */
public class PostBlock implements Serializable {
    @SerializedName("associateaccountid")
    private String associateaccountid;
    @SerializedName("associateaccounttype")
    private String associateaccounttype;
    /**
     * A primitive long, so Gson always writes it: it is sent as 0 while unset and never left out.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("postid")
    private String postid;
    @SerializedName("userid")
    private String userid;

    public PostBlock() {
    }

    public PostBlock(String associateaccountid, String associateaccounttype, String description, String postid, String userid) {
        this.associateaccountid = associateaccountid;
        this.associateaccounttype = associateaccounttype;
        this.description = description;
        this.postid = postid;
        this.userid = userid;
    }
}
