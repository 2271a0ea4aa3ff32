/*
 * Setting kinds; getTypeString gives "CHAT" for CHAT, and a null argument throws
 * NullPointerException.
 */
package com.elvatec.chatfind.api.models.settings;

public enum SettingsType {
    CHAT;

    public static String getTypeString(SettingsType type){
        switch (type){
            case CHAT:
                return  "CHAT";
            default:
                return "";
        }
    }
}
