/*
 * Describes a share of a post. It holds the shared Post object, a post id, a share type, and the
 * avatar, name, type and id of the sharing account. Every field has a getter and setter, and
 * toString prints them all.
 */
package com.elvatec.chatfind.api.models;

import com.elvatec.chatfind.api.models.posts.Post;

public class PostShare {

    private Post sharedpost;
    /**
     * Set on its own; the class does not check it against the id of sharedpost.
     */
    private String postid;
    private String sharetype;
    private String useraccountavatar;
    private String useraccountname;
    private String useraccounttype;
    private String userid;

    /**
     * The last two parameters are userid then useraccounttype, the reverse of the field order.
     * Both are strings, so swapping them at a call site compiles without warning.
     */
    public PostShare(Post sharedpost, String postid, String sharetype, String useraccountavatar, String useraccountname, String userid, String useraccounttype) {
        this.sharedpost = sharedpost;
        this.postid = postid;
        this.sharetype = sharetype;
        this.useraccountavatar = useraccountavatar;
        this.useraccountname = useraccountname;
        this.userid = userid;
        this.useraccounttype = useraccounttype;
    }

    public Post getSharedpost() {
        return sharedpost;
    }

    public void setSharedpost(Post sharedpost) {
        this.sharedpost = sharedpost;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getUseraccountavatar() {
        return useraccountavatar;
    }

    public void setUseraccountavatar(String useraccountavatar) {
        this.useraccountavatar = useraccountavatar;
    }

    public String getSharetype() {
        return sharetype;
    }

    public void setSharetype(String sharetype) {
        this.sharetype = sharetype;
    }

    public String getUseraccountname() {
        return useraccountname;
    }

    public void setUseraccountname(String useraccountname) {
        this.useraccountname = useraccountname;
    }

    public String getUseraccounttype() {
        return useraccounttype;
    }

    public void setUseraccounttype(String useraccounttype) {
        this.useraccounttype = useraccounttype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Prints the nested Post through its own toString and wraps each string in single quotes.
        // For example, postid "7" shows as postid='7', and a null field shows as 'null'.
        return "PostShare{" +
                "sharedpost=" + sharedpost +
                ", postid='" + postid + '\'' +
                ", sharetype='" + sharetype + '\'' +
                ", useraccountavatar='" + useraccountavatar + '\'' +
                ", useraccountname='" + useraccountname + '\'' +
                ", useraccounttype='" + useraccounttype + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }
}
