/*
 * Holds a notification count as a string, set at construction and exposed only through its getter.
 */
package com.elvatec.chatfind.events;

public class NotificationEvent {

    private String notificationCount;

    public NotificationEvent(String notificationCount){
        this.notificationCount = notificationCount;
    }

    public String getNotificationCount(){
        return notificationCount;
    }
}
