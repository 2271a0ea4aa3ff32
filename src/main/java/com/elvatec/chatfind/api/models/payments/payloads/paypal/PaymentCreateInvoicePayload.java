/*
 * Holds the data for creating an invoice between a payor and a payee: a US-dollar amount, line
 * items, a merchant-account object for each side, and invoice type, status, title and description.
 * The annotated names give Gson the JSON keys, and toString renders the whole object as JSON. The
 * constructor fills every field except payormerchantaccount and payoruserid. Those two stay null
 * until their setters run, and plain Gson leaves null fields out of its output, so their keys
 * appear only once they are set.
 */
package com.elvatec.chatfind.api.models.payments.payloads.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Nothing here checks or defaults a value, so whatever callers pass is what gets serialized, and
 * plain Gson drops any field left null.
 */
public class PaymentCreateInvoicePayload implements Serializable {

    /**
     * This is a primitive double, so it is never null and is always written. If it is never set it
     * serializes as 0.0, and a value such as 19.99 is written as the JSON number 19.99, not as
     * text.
     */
    @SerializedName("amountinusd")
    @Expose
    private double amountinusd;

    /**
     * The constructor and setter store the caller's list itself, not a copy, so later changes to
     * that list show up in this payload and in its JSON.
     */
    @SerializedName("items")
    @Expose
    ArrayList<PaymentProductPayload> items;

    @SerializedName("payoraccounttype")
    @Expose
    String payoraccounttype;

    @SerializedName("payorname")
    @Expose
    String payorname;

    @SerializedName("payeeaccounttype")
    @Expose
    String payeeaccounttype;

    @SerializedName("payeename")
    @Expose
    String payeename;

    @SerializedName("payeeavatar")
    @Expose
    String payeeavatar;

    @SerializedName("payeeemail")
    @Expose
    String payeeemail;

    @SerializedName("payeeuserid")
    @Expose
    String payeeuserid;

    /**
     * The payee and the payor use the same merchant-account type, but only this payee one is
     * filled by the constructor.
     */
    @SerializedName("payeemerchantaccount")
    @Expose
    PaymentsMerchantAccount payeemerchantaccount;

    @SerializedName("invoicetype")
    @Expose
    String invoicetype;

    @SerializedName("invoicestatus")
    @Expose
    String invoicestatus;

    @SerializedName("title")
    @Expose
    String title;

    @SerializedName("description")
    @Expose
    String description;

    @SerializedName("payormerchantaccount")
    @Expose
    PaymentsMerchantAccount payormerchantaccount;

    @SerializedName("payoruserid")
    @Expose
    String payoruserid;

    /**
     * It takes fourteen values that match the serialized fields one to one, leaving out the two
     * payor-side fields. Passing null for any argument removes that key from the toString output.
     */
    public PaymentCreateInvoicePayload(double amountinusd, ArrayList<PaymentProductPayload> items, String payoraccounttype, String payorname, String payeeaccounttype, String payeename, String payeeavatar, String payeeemail, String payeeuserid, PaymentsMerchantAccount payeemerchantaccount, String invoicetype, String invoicestatus, String title, String description) {
        this.amountinusd = amountinusd;
        this.items = items;
        this.payoraccounttype = payoraccounttype;
        this.payorname = payorname;
        this.payeeaccounttype = payeeaccounttype;
        this.payeename = payeename;
        this.payeeavatar = payeeavatar;
        this.payeeemail = payeeemail;
        this.payeeuserid = payeeuserid;
        this.payeemerchantaccount = payeemerchantaccount;
        this.invoicetype = invoicetype;
        this.invoicestatus = invoicestatus;
        this.title = title;
        this.description = description;
    }

    public double getAmountinusd() {
        return amountinusd;
    }

    public void setAmountinusd(double amountinusd) {
        this.amountinusd = amountinusd;
    }

    public ArrayList<PaymentProductPayload> getItems() {
        return items;
    }

    public void setItems(ArrayList<PaymentProductPayload> items) {
        this.items = items;
    }

    public String getPayoraccounttype() {
        return payoraccounttype;
    }

    public void setPayoraccounttype(String payoraccounttype) {
        this.payoraccounttype = payoraccounttype;
    }

    public String getPayorname() {
        return payorname;
    }

    public void setPayorname(String payorname) {
        this.payorname = payorname;
    }

    public String getPayeeaccounttype() {
        return payeeaccounttype;
    }

    public void setPayeeaccounttype(String payeeaccounttype) {
        this.payeeaccounttype = payeeaccounttype;
    }

    public String getPayeename() {
        return payeename;
    }

    public void setPayeename(String payeename) {
        this.payeename = payeename;
    }

    public String getPayeeavatar() {
        return payeeavatar;
    }

    public void setPayeeavatar(String payeeavatar) {
        this.payeeavatar = payeeavatar;
    }

    public String getPayeeemail() {
        return payeeemail;
    }

    public void setPayeeemail(String payeeemail) {
        this.payeeemail = payeeemail;
    }

    public String getPayeeuserid() {
        return payeeuserid;
    }

    public void setPayeeuserid(String payeeuserid) {
        this.payeeuserid = payeeuserid;
    }

    public PaymentsMerchantAccount getPayeemerchantaccount() {
        return payeemerchantaccount;
    }

    public void setPayeemerchantaccount(PaymentsMerchantAccount payeemerchantaccount) {
        this.payeemerchantaccount = payeemerchantaccount;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PaymentsMerchantAccount getPayormerchantaccount() {
        return payormerchantaccount;
    }

    public void setPayormerchantaccount(PaymentsMerchantAccount payormerchantaccount) {
        this.payormerchantaccount = payormerchantaccount;
    }

    public String getPayoruserid() {
        return payoruserid;
    }

    public void setPayoruserid(String payoruserid) {
        this.payoruserid = payoruserid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
