/*
 * Holds the action strings that the notification services compare against an intent's getAction to
 * choose their work.
 */
package com.elvatec.chatfind.receivers;

public class ChatFindIntents {
    public static String GCM_NOTIFICATIONS_REGISTRATION = "com.elvatec.chatfind.GCM_NOTIFICATIONS_REGISTRATION";
    public static String GCM_NOTIFICATIONS_HEARTBEAT = "com.elvatec.chatfind.GCM_NOTIFICATIONS_HEARTBEAT";
    public static String FCM_TOKEN_REGISTRATION = "com.elvatec.chatfind.FCM_TOKEN_REGISTRATION";
    /**
     * GCMInstanceIDService handles this action by reposting the stored token without fetching a
     * new one.
     */
    public static String POST_GCM_TOKEN_TO_SERVER = "com.elvatec.chatfind.POST_GCM_TOKEN_TO_SERVER";
}
