package com.elvatec.chatfind.api.models.chat2email;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The JSON payload of a chat-to-email batch: the address the conversation goes to.
 */
public class GenericMessage implements Serializable {

    @SerializedName("toemailaddress")
    @Expose
    private String to;

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // A plain Gson ignores @Expose and omits null fields, so an unset address gives "{}".
        return new Gson().toJson(this);
    }
}
