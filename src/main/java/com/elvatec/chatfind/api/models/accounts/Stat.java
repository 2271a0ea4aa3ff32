/*
 * Collects an account's statistics as Gson maps them from JSON: counts for followers, following,
 * shares, endorsements, impressions, reposts, likes and posts, plus the matching Endorse, Post and
 * Follow arrays and lists. The counts and the collections are separate fields, and nothing here
 * keeps a count equal to the size of its collection.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.posts.Post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stat implements Serializable {

    /**
     * All counts are primitive longs, so any key missing from the JSON leaves its count at 0.
     */
    @SerializedName("followerscount")
    private long followerscount;

    @SerializedName("followingcount")
    private long followingcount;

    @SerializedName("sharecount")
    private long sharecount;

    @SerializedName("endorserscount")
    private long endorserscount;

    /**
     * endorsers and endorsing have getters but no setters and no initial value, so they stay null
     * unless the JSON supplies them.
     */
    @SerializedName("endorsers")
    private Endorse[] endorsers;

    @SerializedName("endorsingcount")
    private long endorsingcount;

    @SerializedName("endorsing")
    private Endorse[] endorsing;

    @SerializedName("impressioncount")
    private long impressioncount;

    @SerializedName("repostcount")
    private long repostcount;

    @SerializedName("likecount")
        private long likecount;

    @SerializedName("postcount")
    private long postcount;

    /**
     * Null until set or parsed, unlike the follow lists.
     */
    @SerializedName("posts")
    private Post [] posts;


    @SerializedName("followers")
    private List<Follow> followers;

    @SerializedName("following")
    private List<Follow> following;

    /**
     * Starts both follow lists empty, so a Stat built directly, or parsed by Gson from JSON
     * without those keys, returns empty lists instead of null.
     */
    public Stat() {
        this.followers = new ArrayList<>();
        this.following = new ArrayList<>();
    }

    public long getImpressioncount() {
        return impressioncount;
    }

    public void setImpressioncount(long impressioncount) {
        this.impressioncount = impressioncount;
    }

    public long getRepostcount() {
        return repostcount;
    }

    public void setRepostcount(long repostcount) {
        this.repostcount = repostcount;
    }

    public long getSharecount() {
        return sharecount;
    }

    public void setSharecount(long sharecount) {
        this.sharecount = sharecount;
    }

    public long getFollowingcount() {
        return followingcount;
    }

    public void setFollowingcount(long followingcount) {
        this.followingcount = followingcount;
    }


    public long getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(long followerscount) {
        this.followerscount = followerscount;
    }

    public long getEndorsersCount() {
        return this.endorserscount;
    }

    public Endorse[] getEndorsers() {
        return endorsers;
    }

    public Endorse[] getEndorsing() {
        return endorsing;
    }

    public long getLikecount() {
        return likecount;
    }

    public void setLikecount(long likecount) {
        this.likecount = likecount;
    }

    public Post[] getPosts() {
        return posts;
    }

    public void setPosts(Post[] posts) {
        this.posts = posts;
    }

    public long getPostcount() {
        return postcount;
    }

    public void setPostcount(long postcount) {
        this.postcount = postcount;
    }

    /**
     * Returns the live list, so adding to it changes this Stat.
     */
    public List<Follow> getFollowers() {
        return followers;
    }

    public void setFollowers(List<Follow> followers) {
        this.followers = followers;
    }

    public List<Follow> getFollowing() {
        return following;
    }

    public void setFollowing(List<Follow> following) {
        this.following = following;
    }
}
