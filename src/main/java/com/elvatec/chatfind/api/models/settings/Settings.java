package com.elvatec.chatfind.api.models.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Settings record. Its settingsType string is meant to hold a value such as the one returned by
 * SettingsType.getTypeString.
 */
public class Settings {

    @SerializedName("chatsettings")
    public Chat2MailSettings chat2MailSettings;

    @SerializedName("settingtype")
    public String settingsType;

    /**
     * An int, so the value must fit in 32 bits.
     */
    @SerializedName("updatetimestamp")
    public int updatetimestamp;

    public Settings() {
    }

    public Settings(Chat2MailSettings chat2MailSettings, String settingsType, int updatetimestamp) {
        this.chat2MailSettings = chat2MailSettings;
        this.settingsType = settingsType;
        this.updatetimestamp = updatetimestamp;
    }

}
