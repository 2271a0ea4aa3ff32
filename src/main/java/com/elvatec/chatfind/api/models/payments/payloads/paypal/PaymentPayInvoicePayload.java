/*
 * Holds the payor details sent when paying an invoice: the invoice id, a client metadata id, and
 * the payor's account type, avatar, email, merchant-account id, name and user id. Every field is a
 * String set by the single constructor and changeable through a matching setter, and toString
 * renders the object as JSON through Gson. Unlike the create and update payloads, this one refers
 * to the payor's merchant account by an id string rather than by a nested account object.
 */
package com.elvatec.chatfind.api.models.payments.payloads.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentPayInvoicePayload implements Serializable {

    @SerializedName("clientmetadataid")
    @Expose
    private String clientmetadataid;

    @SerializedName("invoiceid")
    @Expose
    private String invoiceid;

    @SerializedName("payoraccounttype")
    @Expose
    private String payoraccounttype;

    @SerializedName("payoravatar")
    @Expose
    private String payoravatar;

    @SerializedName("payoremail")
    @Expose
    private String payoremail;

    /**
     * This is a plain id string, so the JSON carries the value itself rather than a nested object.
     */
    @SerializedName("payormerchantaccountid")
    @Expose
    private String payormerchantaccountid;

    @SerializedName("payorname")
    @Expose
    private String payorname;

    @SerializedName("payoruserid")
    @Expose
    private String payoruserid;

    /**
     * There is no no-argument constructor, so creating one needs all eight strings in this order.
     * Any null argument leaves its key out of Gson's output.
     */
    public PaymentPayInvoicePayload(String clientmetadataid, String invoiceid, String payoraccounttype, String payoravatar, String payoremail, String payormerchantaccountid, String payorname, String payoruserid) {
        this.clientmetadataid = clientmetadataid;
        this.invoiceid = invoiceid;
        this.payoraccounttype = payoraccounttype;
        this.payoravatar = payoravatar;
        this.payoremail = payoremail;
        this.payormerchantaccountid = payormerchantaccountid;
        this.payorname = payorname;
        this.payoruserid = payoruserid;
    }

    public String getClientmetadataid() {
        return clientmetadataid;
    }

    public void setClientmetadataid(String clientmetadataid) {
        this.clientmetadataid = clientmetadataid;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getPayoraccounttype() {
        return payoraccounttype;
    }

    public void setPayoraccounttype(String payoraccounttype) {
        this.payoraccounttype = payoraccounttype;
    }

    public String getPayoravatar() {
        return payoravatar;
    }

    public void setPayoravatar(String payoravatar) {
        this.payoravatar = payoravatar;
    }

    public String getPayoremail() {
        return payoremail;
    }

    public void setPayoremail(String payoremail) {
        this.payoremail = payoremail;
    }

    public String getPayormerchantaccountid() {
        return payormerchantaccountid;
    }

    public void setPayormerchantaccountid(String payormerchantaccountid) {
        this.payormerchantaccountid = payormerchantaccountid;
    }

    public String getPayorname() {
        return payorname;
    }

    public void setPayorname(String payorname) {
        this.payorname = payorname;
    }

    public String getPayoruserid() {
        return payoruserid;
    }

    public void setPayoruserid(String payoruserid) {
        this.payoruserid = payoruserid;
    }

    @Override
    public String toString() {
        // A plain Gson ignores @Expose, so all eight fields are written whenever they are
        // non-null.
        return new Gson().toJson(this);
    }
}
