/*
 * Pairs a full nested Post object, not just its id, with its impression count and a creation
 * timestamp, as Gson reads them from the keys below.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.posts.Post;

public class PostStats {
    @SerializedName("post")
    private Post post;
    /**
     * Stored as a long, so counts beyond the int range still fit.
     */
    @SerializedName("impressioncount")
    private long impressionCount;
    @SerializedName("createtimestamp")
    String createTimeStamp;

    public PostStats(Post post, long impressionCount, String createTimeStamp){
        this.post = post;
        this.impressionCount = impressionCount;
        this.createTimeStamp = createTimeStamp;
    }

    public Post getPost() {
        return post;
    }

    public long getImpressionCount() {
        return impressionCount;
    }

    public String getCreateTimeStamp() {
        return createTimeStamp;
    }
}
