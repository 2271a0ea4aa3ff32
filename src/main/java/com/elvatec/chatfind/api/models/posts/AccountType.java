/*
 * Lists the two account kinds, PERSONAL and BUSINESS; the constants carry no extra data.
 */
package com.elvatec.chatfind.api.models.posts;

public enum AccountType {
    PERSONAL,
    BUSINESS
}
