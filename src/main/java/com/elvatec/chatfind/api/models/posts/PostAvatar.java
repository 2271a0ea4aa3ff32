/*
 * Carries a user's avatar URL, its update time and the user id, exposed through read-only getters.
 */
package com.elvatec.chatfind.api.models.posts;

public class PostAvatar {
    String avatarUrl;
    String updateTimestamp;
    String userId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUserId() {
        return userId;
    }
}
