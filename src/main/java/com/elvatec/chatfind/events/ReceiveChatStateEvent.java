/*
 * Pairs a participant id with a Smack ChatState value; both are set in the constructor and exposed
 * through getters.
 */
package com.elvatec.chatfind.events;

import org.jivesoftware.smackx.chatstates.ChatState;

public class ReceiveChatStateEvent {
    String participantId;
    ChatState chatState;

    public ReceiveChatStateEvent(String participantId, ChatState chatState){
        this.participantId = participantId;
        this.chatState = chatState;
    }

    public String getParticipantId(){
        return participantId;
    }
    public ChatState getChatState(){
        return chatState;
    }
}
