/*
 * Stores a user's push token together with the app id, token type, token state, a timestamp and
 * the device's UserAgent. equals and hashCode use all seven fields, so two tokens match only when
 * every field matches, including the nested UserAgent under its own equals.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

public class NotificationToken {
    @SerializedName("userid")
    String userId;
    @SerializedName("useragent")
    UserAgent userAgent;
    @SerializedName("tokentype")
    String tokenType;
    @SerializedName("fcmtoken")
    String fcmToken;
    @SerializedName("timestamp")
    String timestamp;
    @SerializedName("appid")
    String appId;
    @SerializedName("tokenstate")
    String tokenstate;

    public NotificationToken(String userId, UserAgent userAgent, String tokenType, String fcmToken, String timestamp, String appId, String tokenstate){
        this.userId = userId;
        this.userAgent = userAgent;
        this.tokenType = tokenType;
        this.fcmToken = fcmToken;
        this.timestamp = timestamp;
        this.appId = appId;
        this.tokenstate = tokenstate;
    }

    public String getAppId() {
        return appId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Returns fcmToken, although the getter name drops the fcm prefix; the JSON key is still
     * "fcmtoken".
     */
    public String getToken() {
        return fcmToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public String getUserId() {
        return userId;
    }

    public String getTokenstate() {
        return tokenstate;
    }

    /**
     * No field is null-checked before use. A null field in this object throws
     * NullPointerException, while a null field only in the other object makes the result false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationToken)) return false;
        NotificationToken that = (NotificationToken) o;
        if (!getAppId().equals(that.getAppId())) return false;
        if (!getTimestamp().equals(that.getTimestamp())) return false;
        if (!fcmToken.equals(that.fcmToken)) return false;
        if (!getTokenType().equals(that.getTokenType())) return false;
        if (!getUserAgent().equals(that.getUserAgent())) return false;
        if (!getUserId().equals(that.getUserId())) return false;
        return getTokenstate().equals(that.getTokenstate());
    }

    /**
     * Folds the seven field hashes in equals order with multiplier 31; for example, hashes 1 then
     * 2 give 31*1+2 = 33. It needs every field to be non-null, just like equals.
     */
    @Override
    public int hashCode() {
        int result = getAppId().hashCode();
        result = 31 * result + getTimestamp().hashCode();
        result = 31 * result + fcmToken.hashCode();
        result = 31 * result + getTokenType().hashCode();
        result = 31 * result + getUserAgent().hashCode();
        result = 31 * result + getUserId().hashCode();
        result = 31 * result + getTokenstate().hashCode();
        return result;
    }
}
