/*
 * Mutable holder for an image message: caption, size, thumbnail, image and MIME type, all kept as
 * strings with no checks on their contents.
 */
package com.elvatec.chatfind.api.models;

public class ImageMessage {
    private String caption;
    private String size;
    private String thumbnail;
    private String image;
    private String mimetype;

    /**
     * Leaves every field null so that setters or a deserializer can fill the object.
     */
    public ImageMessage() {

    }

    /**
     * Takes caption, size, thumbnail, image, mimetype in that order. All are strings, so swapped
     * arguments still compile.
     */
    public ImageMessage(String caption, String size, String thumbnail, String image, String mimetype) {
        this.caption = caption;
        this.size = size;
        this.thumbnail = thumbnail;
        this.image = image;
        this.mimetype = mimetype;

    }

    public String getCaption() {
        return caption;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }
}
