package com.elvatec.chatfind.events;

/**
 * Reports a message id being sent and whether the recipient was blocked at send time.
 */
public class SendingMessageEvent {

    private String messageId;
    private boolean isUserBlocked;

    public SendingMessageEvent(String messageId, boolean isUserBlocked){
        this.messageId = messageId;
        this.isUserBlocked = isUserBlocked;
    }

    public String getMessageId(){
        return this.messageId;
    }

    public boolean isUserBlocked(){
        return this.isUserBlocked;
    }
}
