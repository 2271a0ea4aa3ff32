package com.elvatec.chatfind.events;

/**
 * Reports a message being sent (its id, body and time) and whether the recipient was blocked at
 * send time.
 */
public class SendingMessageEvent {

    private String messageId;
    private boolean isUserBlocked;
    private String body;
    private String dateMilli;

    public SendingMessageEvent(String messageId, boolean isUserBlocked, String body, String dateMilli){
        this.messageId = messageId;
        this.isUserBlocked = isUserBlocked;
        this.body = body;
        this.dateMilli = dateMilli;
    }

    public String getMessageId(){
        return this.messageId;
    }

    public boolean isUserBlocked(){
        return this.isUserBlocked;
    }

    public String getBody(){
        return this.body;
    }

    public String getDateMilli(){
        return this.dateMilli;
    }
}
