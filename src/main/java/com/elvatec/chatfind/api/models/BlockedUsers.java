/*
 * Pairs a blocked count, kept as a string, with a list of strings. Both are set once in the
 * constructor and are only read after that.
 */
package com.elvatec.chatfind.api.models;

import java.util.ArrayList;

public class BlockedUsers {
    private String blockedCount;
    private ArrayList<String> blockedList;

    public BlockedUsers(String blockedCount, ArrayList<String> blockedList) {
        this.blockedCount = blockedCount;
        this.blockedList = blockedList;
    }
    
    public String getBlockedCount() {
        return blockedCount;
    }

    public ArrayList<String> getBlockedList() {
        return blockedList;
    }
}
