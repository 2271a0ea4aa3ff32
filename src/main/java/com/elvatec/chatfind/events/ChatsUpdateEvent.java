/*
 * Carries a chat notification count as text in a public field; the no-argument constructor
 * defaults it to "1".
 */
package com.elvatec.chatfind.events;

public class ChatsUpdateEvent {
    public String notificationCount;

    public ChatsUpdateEvent(){
        notificationCount = "1";
    }

    public ChatsUpdateEvent(String notificationCount){
        this.notificationCount = notificationCount;
    }

    public String getNotificationCount(){
        return notificationCount;
    }
}
