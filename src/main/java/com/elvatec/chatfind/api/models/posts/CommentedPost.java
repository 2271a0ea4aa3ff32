/*
 * Holds a full Post together with a user id, avatar, account name and a separate post id. The
 * class declares no constructor, so Gson or callers create it empty and fill it through the
 * setters.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

public class CommentedPost {
    @SerializedName("post")
    private Post post;
    @SerializedName("userid")
    private String userid;
    @SerializedName("useraccountavatar")
    private String useraccountavatar;
    @SerializedName("useraccountname")
    private String useraccountname;
    /**
     * Nothing in this class checks this id against the nested post, so the two can disagree.
     */
    @SerializedName("postid")
    private String postid;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseraccountavatar() {
        return useraccountavatar;
    }

    public void setUseraccountavatar(String useraccountavatar) {
        this.useraccountavatar = useraccountavatar;
    }

    public String getUseraccountname() {
        return useraccountname;
    }

    public void setUseraccountname(String useraccountname) {
        this.useraccountname = useraccountname;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }





}
