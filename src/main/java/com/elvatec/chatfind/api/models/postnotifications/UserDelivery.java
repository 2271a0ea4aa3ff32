/*
 * Records when the delivery status of one message was set for one user, identified by the message
 * id and user id.
 */
package com.elvatec.chatfind.api.models.postnotifications;

import com.google.gson.annotations.SerializedName;

public class UserDelivery {
    /**
     * Unlike the String timestamps in the other models, this timestamp is a long, and nothing in
     * this class fixes its unit.
     */
    @SerializedName("deliverystatustimestamp")
    long deliveryStatusTimeStamp;
    @SerializedName("messageid")
    String messageId;
    @SerializedName("userid")
    String userId;

    public UserDelivery(long deliveryStatusTimeStamp, String messageId, String userId){
        this.deliveryStatusTimeStamp = deliveryStatusTimeStamp;
        this.messageId = messageId;
        this.userId = userId;
    }

    public long getDeliveryStatusTimeStamp() {
        return deliveryStatusTimeStamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }
}
