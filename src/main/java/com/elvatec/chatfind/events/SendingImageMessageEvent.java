/*
 * Holds one ImageMessage, passed to the constructor and returned unchanged by getImage.
 */
package com.elvatec.chatfind.events;

import com.elvatec.chatfind.api.models.ImageMessage;

public class SendingImageMessageEvent {

    private ImageMessage image;

    public SendingImageMessageEvent(ImageMessage image){
        this.image = image;
    }

    public ImageMessage getImage(){
        return this.image;
    }
}
