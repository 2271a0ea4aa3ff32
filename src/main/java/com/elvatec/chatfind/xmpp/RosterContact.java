/*
 * Holds one roster entry: a user ID and its presence type, both fixed at construction, plus a
 * one-method callback for an added entry.
 */
package com.elvatec.chatfind.xmpp;

import org.jivesoftware.smack.packet.Presence;

public class RosterContact {
    Presence.Type type;
    String userID;

    public RosterContact(String userID, Presence.Type type) {
        this.userID = userID;
        this.type = type;
    }

    public String getUserID() {
        return this.userID;
    }

    public Presence.Type getType() {
        return this.type;
    }

    public interface RosterContactLister {
        void entryAdded();
    }
}
