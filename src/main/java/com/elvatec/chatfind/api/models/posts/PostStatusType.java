package com.elvatec.chatfind.api.models.posts;

/**
 * The values of a post's "poststatus".
 */
public enum PostStatusType {
    /**
     * The constant names are sent as text, so renaming one changes the value on the wire.
     */
    ACTIVE,
    DELETED
}
