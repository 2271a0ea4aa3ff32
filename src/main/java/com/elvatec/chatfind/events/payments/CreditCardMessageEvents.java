package com.elvatec.chatfind.events.payments;

/**
 * EventBus event carrying the response the card-entry web page hands to WebAppInterface.
 */
public class CreditCardMessageEvents {

    /**
     * The page's response text, passed on unchanged and final once posted.
     */
    public final String message;

    public CreditCardMessageEvents(String message) {
        this.message = message;
    }
}
