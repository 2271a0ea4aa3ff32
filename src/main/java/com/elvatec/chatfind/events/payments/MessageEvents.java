package com.elvatec.chatfind.events.payments;

/**
 * EventBus message between the payments host activities and their fragments, e.g.
 * "buttoneventbackpressed".
 */
public class MessageEvents {

    /**
     * Final, so each subscriber to one post reads the same message.
     */
    public final String message;

    public MessageEvents(String message) {
        this.message = message;
    }
}
