/*
 * Gson model of chat-to-mail settings with public fields and two constructors: an empty one and
 * one that sets every field.
 */
package com.elvatec.chatfind.api.models.settings;

import com.google.gson.annotations.SerializedName;

public class Chat2MailSettings {

    @SerializedName("autodownloadmedia")
    public boolean autodownloadmedia;

    /**
     * From here on the field names differ from their JSON keys, so search by key when matching
     * against the JSON.
     */
    @SerializedName("chat2mailstatus")
    public boolean status;

    @SerializedName("chat2emailaddress")
    public String email;

    @SerializedName("chat2emailtimeoffset")
    public long timeoffset;

    public Chat2MailSettings() {
    }

    public Chat2MailSettings(boolean autodownloadmedia, boolean status, String email, long timeoffset) {
        this.autodownloadmedia = autodownloadmedia;
        this.status = status;
        this.email = email;
        this.timeoffset = timeoffset;
    }
}
