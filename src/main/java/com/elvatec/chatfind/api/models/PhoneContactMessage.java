/*
 * Message that carries a shared contact: message id, body, a person id, the contact's email and
 * name, a sent value and a ref. Values are fixed in the constructor and have only getters, so
 * nothing here changes them later.
 */
package com.elvatec.chatfind.api.models;

public class PhoneContactMessage {

    private String message_id;
    private String body;
    private String person_id;
    private String contact_email;
    private String contact_name;
    /**
     * Kept as an int rather than a boolean; the class puts no bounds on it.
     */
    private int sent;
    private String ref;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public PhoneContactMessage(String message_id, String body, String person_id, String contact_email, String contact_name, int sent, String ref) {
        this.message_id = message_id;
        this.body = body;
        this.person_id = person_id;
        this.contact_email = contact_email;
        this.contact_name = contact_name;
        this.sent = sent;
        this.ref = ref;
    }

    public String getMessageId() {
        return message_id;
    }

    public String getBody() {
        return body;
    }

    public String getPersonId() {
        return person_id;
    }

    public String getContactEmail() {
        return contact_email;
    }

    public String getContactName() {
        return contact_name;
    }

    public int getSent() {
        return sent;
    }

    public String getRef(){
        return ref;
    }
}
