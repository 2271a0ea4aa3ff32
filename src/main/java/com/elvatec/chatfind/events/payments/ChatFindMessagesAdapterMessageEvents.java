package com.elvatec.chatfind.events.payments;

/**
 * EventBus event from a chat message row: the action (e.g. "buttonpayinvoice"), the invoice it is
 * about and the message direction ("incoming" or "outgoing").
 */
public class ChatFindMessagesAdapterMessageEvents {

    /**
     * All fields are final, so every subscriber reads the values exactly as posted.
     */
    public final String message;
    public final String reference;
    public final String direction;

    public ChatFindMessagesAdapterMessageEvents(String message, String reference, String direction) {
        this.message = message;
        this.reference = reference;
        this.direction = direction;
    }
}
