/*
 * Describes a push message: app id, title and body text, recipient ids, a raw JSON payload, and a
 * stanza element name and namespace. All ten values arrive through the constructor, and toString
 * turns the object back into JSON using the @SerializedName keys.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageNotification {
    @SerializedName("appid")
    String appId;
    /**
     * Holds JSON that has already been serialized as a string, so Gson writes it out as one
     * quoted, escaped string value and not as a nested object.
     */
    @SerializedName("jsonpayload")
    String jsonPayLoad;
    @SerializedName("messagetype")
    String messageType;
    @SerializedName("notificationbody")
    String notificationBody;
    @SerializedName("notificationtitle")
    String notificationTitle;
    /**
     * The constructor and getter keep the exact array reference they are given, so later changes
     * to the caller's array also show up here.
     */
    @SerializedName("recipients")
    String[] recipients;
    @SerializedName("stanzaelementname")
    String stanzaElementName;
    @SerializedName("stanzanamespace")
    String stanzaNameSpace;
    @SerializedName("userid")
    String userId;
    @SerializedName("messageid")
    String messageId;

    public MessageNotification(String appId, String jsonPayLoad, String messageType, String notificationBody,
                               String notificationTitle, String[] recipients, String stanzaElementName, String stanzaNameSpace, String userId, String messageId){
        this.appId = appId;
        this.jsonPayLoad = jsonPayLoad;
        this.messageType = messageType;
        this.notificationBody = notificationBody;
        this.notificationTitle = notificationTitle;
        this.recipients = recipients;
        this.stanzaElementName = stanzaElementName;
        this.stanzaNameSpace = stanzaNameSpace;
        this.userId = userId;
        this.messageId = messageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getJsonPayLoad() {
        return jsonPayLoad;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getNotificationBody() {
        return notificationBody;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public String getStanzaElementName() {
        return stanzaElementName;
    }

    public String getStanzaNameSpace() {
        return stanzaNameSpace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Builds a new Gson instance on every call, and a default Gson leaves null fields out of the
     * output entirely.
     */
    @Override
    public String toString(){
        return new Gson().toJson(this);
    }



}
