/*
 * Wraps a single Smack ChatState value, given at construction and read back through getChatState.
 */
package com.elvatec.chatfind.events;

import org.jivesoftware.smackx.chatstates.ChatState;

public class SendChatStateEvent {

    ChatState chatState;

    public SendChatStateEvent(ChatState chatState){
        this.chatState = chatState;
    }

    public ChatState getChatState() {
        return chatState;
    }

}
