package com.elvatec.chatfind.helpers;

import java.util.List;

/**
 * A contact from the phone book: its contact id, display name, photo thumbnail URI and its email
 * addresses and phone numbers (null when it has none), plus whether the user selected it in an
 * invite list.
 */
public class ChatFindContact {

    /**
     * The phone book contact id. Every field except selected is fixed at construction.
     */
    private final long id;
    private final String name;
    private final String photo;
    private final List<String> emails;
    private final List<String> phoneNumbers;
    /**
     * Invite-list selection, false until set and the only mutable state.
     */
    private boolean selected;

    public ChatFindContact(long id, String name, String photo, List<String> emails, List<String> phoneNumbers) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.emails = emails;
        this.phoneNumbers = phoneNumbers;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Null when the contact has no addresses. The list is returned as it was given.
     */
    public List<String> getEmails() {
        return emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
