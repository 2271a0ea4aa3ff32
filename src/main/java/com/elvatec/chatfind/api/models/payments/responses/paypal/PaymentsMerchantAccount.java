/*
 * Models a payment merchant account: its address, contact email, account identifiers, two refresh
 * tokens, two free custom arguments and timestamps, bound to JSON keys through Gson. The empty
 * constructor fills every field with an empty or zero value and a blank PayPalAddress. Because
 * Gson builds instances through it, keys missing from the JSON keep those values. PaymentsInvoice
 * holds one of these for the payee and one for the payor.
 */
package com.elvatec.chatfind.api.models.payments.responses.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsMerchantAccount implements Serializable {

    /**
     * Never null after the empty constructor, so getAddress().toAddress() on a fresh account gives
     * an empty string.
     */
    @Expose
    @SerializedName("address")
    PayPalAddress address;
    @Expose @SerializedName("clientmetadataid")  String clientmetadataid;
    /**
     * Boxed Long and Boolean, unlike the primitives in PaymentsInvoice. They hold null when the
     * full constructor or the JSON supplies null, and unboxing such a null into a long or boolean
     * throws a NullPointerException.
     */
    @Expose @SerializedName("createtimestamp")  Long createtimestamp;
    @Expose @SerializedName("customarg")  String customarg;
    @Expose @SerializedName("customarg2")  String customarg2;
    @Expose @SerializedName("email")  String email;
    @Expose @SerializedName("emailverified")  Boolean emailverified;
    @Expose @SerializedName("merchantaccountid")  String merchantaccountid;
    @Expose @SerializedName("merchantaccounttype")  String merchantaccounttype;
    @Expose @SerializedName("refreshtoken")  String refreshtoken;
    @Expose @SerializedName("refreshtoken2")  String refreshtoken2;
    @Expose @SerializedName("updatetimestamp")  Long updatetimestamp;

    /**
     * After this constructor no getter returns null until a setter or a JSON null replaces a
     * value.
     */
    public PaymentsMerchantAccount(){

        this.address = new PayPalAddress();
        this.clientmetadataid = "";
        this.createtimestamp = 0L;
        this.customarg = "";
        this.customarg2 = "";
        this.email = "";
        this.emailverified = false;
        this.merchantaccountid = "";
        this.merchantaccounttype = "";
        this.refreshtoken = "";
        this.refreshtoken2 = "";
        this.updatetimestamp = 0L;
    }

    /**
     * Stores each argument as given, with no defaults; a null address here makes
     * getAddress().toAddress() throw.
     */
    public PaymentsMerchantAccount(PayPalAddress address, String clientmetadataid, Long createtimestamp, String customarg, String customarg2, String email, Boolean emailverified, String merchantaccountid, String merchantaccounttype, String refreshtoken, String refreshtoken2, Long updatetimestamp) {
        this.address = address;
        this.clientmetadataid = clientmetadataid;
        this.createtimestamp = createtimestamp;
        this.customarg = customarg;
        this.customarg2 = customarg2;
        this.email = email;
        this.emailverified = emailverified;
        this.merchantaccountid = merchantaccountid;
        this.merchantaccounttype = merchantaccounttype;
        this.refreshtoken = refreshtoken;
        this.refreshtoken2 = refreshtoken2;
        this.updatetimestamp = updatetimestamp;
    }

    /**
     * Returns the held address object, so edits made through it change this account.
     */
    public PayPalAddress getAddress() {
        return address;
    }

    public void setAddress(PayPalAddress address) {
        this.address = address;
    }

    public String getClientmetadataid() {
        return clientmetadataid;
    }

    public void setClientmetadataid(String clientmetadataid) {
        this.clientmetadataid = clientmetadataid;
    }

    public Long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(Long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCustomarg() {
        return customarg;
    }

    public void setCustomarg(String customarg) {
        this.customarg = customarg;
    }

    public String getCustomarg2() {
        return customarg2;
    }

    public void setCustomarg2(String customarg2) {
        this.customarg2 = customarg2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailverified() {
        return emailverified;
    }

    public void setEmailverified(Boolean emailverified) {
        this.emailverified = emailverified;
    }

    public String getMerchantaccountid() {
        return merchantaccountid;
    }

    public void setMerchantaccountid(String merchantaccountid) {
        this.merchantaccountid = merchantaccountid;
    }

    public String getMerchantaccounttype() {
        return merchantaccounttype;
    }

    public void setMerchantaccounttype(String merchantaccounttype) {
        this.merchantaccounttype = merchantaccounttype;
    }

    public String getRefreshtoken() {
        return refreshtoken;
    }

    public void setRefreshtoken(String refreshtoken) {
        this.refreshtoken = refreshtoken;
    }

    public String getRefreshtoken2() {
        return refreshtoken2;
    }

    public void setRefreshtoken2(String refreshtoken2) {
        this.refreshtoken2 = refreshtoken2;
    }

    public Long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(Long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    @Override
    public String toString() {

        // Serializes every non-null field, including both refresh tokens and the nested address as
        // its own JSON object, because Gson writes fields directly rather than calling
        // PayPalAddress.toString.
        return new Gson().toJson(this);
    }
}
