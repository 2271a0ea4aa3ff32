/*
 * Holds one chat-to-email message record as a plain data bean that Gson fills from JSON and writes
 * back to JSON. @SerializedName ties each field to a lowercase JSON key. Every value is a String
 * except the attachment list, so dates, timestamps and statuses arrive and leave as raw text, with
 * no parsing or checks. The accessors only read or replace fields and derive nothing, and toString
 * turns the whole object back into JSON.
 */
package com.elvatec.chatfind.api.models.chat2email;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EmailMessage implements Serializable {

    /**
     * Mapped to the JSON key "_id", and the getter and setter keep the underscore in their names;
     * Gson leaves it null when the key is absent.
     */
    @SerializedName("_id")
    @Expose
    private String _id;

    public String getFromemailaddress() {
        return fromemailaddress;
    }

    public void setFromemailaddress(String fromemailaddress) {
        this.fromemailaddress = fromemailaddress;
    }

    public String getFrombarejid() {
        return frombarejid;
    }

    public void setFrombarejid(String frombarejid) {
        this.frombarejid = frombarejid;
    }

    @SerializedName("fromemailaddress")
    @Expose
    private String fromemailaddress;
    @SerializedName("frombarejid")
    @Expose
    private String frombarejid;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
    @SerializedName("toemailaddress")
    @Expose
    private String toemailaddress;

    public String getToemailaddress() {
        return toemailaddress;
    }

    public void setToemailaddress(String toemailaddress) {
        this.toemailaddress = toemailaddress;
    }

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("recipientname")
    @Expose
    private String recipientname;
    @SerializedName("sendername")
    @Expose
    private String sendername;
    @SerializedName("fromchatfindusername")
    @Expose
    private String fromchatfindusername;
    @SerializedName("tochatfindusername")
    @Expose
    private String tochatfindusername;
    /**
     * direction, deliverystatus and readstatus are free strings, and no allowed values are
     * enforced here, so whatever text the JSON holds is kept as is.
     */
    @SerializedName("direction")
    @Expose
    private String direction;
    @SerializedName("deliverystatus")
    @Expose
    private String deliverystatus;
    @SerializedName("readstatus")
    @Expose
    private String readstatus;
    @SerializedName("packetid")
    @Expose
    private String packetid;
    @SerializedName("threadid")
    @Expose
    private String threadid;
    /**
     * date and datetimestamp are both stored as unparsed strings; nothing here checks that they
     * agree with each other or follow any format.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("datetimestamp")
    @Expose
    private String datetimestamp;
    /**
     * The JSON key is "attachmenturls" while the field and its accessors say attachmentsurls.
     * Renaming the field leaves the JSON mapping intact because the annotation fixes the key, but
     * editing the annotation changes what Gson reads and writes.
     */
    @SerializedName("attachmenturls")
    @Expose
    private List<String> attachmentsurls;
    @SerializedName("emailbatchid")
    @Expose
    private String emailbatchid;
    @SerializedName("tobarejid")
    @Expose
    private String tobarejid;

    public String getTobarejid() {
        return tobarejid;
    }

    public void setTobarejid(String tobarejid) {
        this.tobarejid = tobarejid;
    }

    @SerializedName("emailtype")
    @Expose
    private String emailtype;
    @SerializedName("sendertags")
    @Expose
    private String sendertags;
    @SerializedName("senderworkplace")
    @Expose
    private String senderworkplace;
    @SerializedName("senderposition")
    @Expose
    private String senderposition;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRecipientname() {
        return recipientname;
    }

    public void setRecipientname(String recipientname) {
        this.recipientname = recipientname;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getFromchatfindusername() {
        return fromchatfindusername;
    }

    public void setFromchatfindusername(String fromchatfindusername) {
        this.fromchatfindusername = fromchatfindusername;
    }

    public String getTochatfindusername() {
        return tochatfindusername;
    }

    public void setTochatfindusername(String tochatfindusername) {
        this.tochatfindusername = tochatfindusername;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(String deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(String readstatus) {
        this.readstatus = readstatus;
    }

    public String getPacketid() {
        return packetid;
    }

    public void setPacketid(String packetid) {
        this.packetid = packetid;
    }

    public String getThreadid() {
        return threadid;
    }

    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatetimestamp() {
        return datetimestamp;
    }

    public void setDatetimestamp(String datetimestamp) {
        this.datetimestamp = datetimestamp;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * message. It is null when the JSON had no "attachmenturls" key.
     */
    public List<String> getAttachmentsurls() {
        return attachmentsurls;
    }

    /**
     * Keeps the caller's list reference as given, so later edits to that list also change this
     * message.
     */
    public void setAttachmentsurls(List<String> attachmentsurls) {
        this.attachmentsurls = attachmentsurls;
    }

    public String getEmailbatchid() {
        return emailbatchid;
    }

    public void setEmailbatchid(String emailbatchid) {
        this.emailbatchid = emailbatchid;
    }

    public String getEmailtype() {
        return emailtype;
    }

    public void setEmailtype(String emailtype) {
        this.emailtype = emailtype;
    }

    public String getSendertags() {
        return sendertags;
    }

    public void setSendertags(String sendertags) {
        this.sendertags = sendertags;
    }

    public String getSenderworkplace() {
        return senderworkplace;
    }

    public void setSenderworkplace(String senderworkplace) {
        this.senderworkplace = senderworkplace;
    }

    public String getSenderposition() {
        return senderposition;
    }

    public void setSenderposition(String senderposition) {
        this.senderposition = senderposition;
    }

    @Override
    public java.lang.String toString() {
        // Builds a fresh default Gson on each call, which ignores @Expose and omits null fields. A
        // message with nothing set prints as {}, and one with only message "hi" prints
        // {"message":"hi"}.
        return new Gson().toJson(this);
    }
}
